package com.pelrofen.advancedaccount.event;

/**
 * Posted on the event bus when a payment's result screen has shown success.
 */
public class PayResultEvent {
}
