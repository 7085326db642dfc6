package com.allaren.alchemy.network.exception;

/**
 * 解析出错
 */

public class ParseException extends RuntimeException {

}
