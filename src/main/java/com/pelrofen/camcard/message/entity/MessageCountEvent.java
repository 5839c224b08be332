package com.pelrofen.camcard.message.entity;

/** Posted on the event bus when the notices change, so that screens showing their count update it. */
public class MessageCountEvent {
}
