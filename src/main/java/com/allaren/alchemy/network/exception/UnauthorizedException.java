package com.allaren.alchemy.network.exception;

/**
 * 未授权
 */

public class UnauthorizedException extends RuntimeException {

}
