/*
 * Event with no fields; its type alone is the whole message.
 */
package com.allaren.alchemy.model.event;

public class EmptyEvent {
}
