/*
 * A single static slot shared by all threads; each write replaces the previous message.
 */
package com.brivivan.qzf.hmpaytypesdk.utils;

/**
 * Keeps the last debug message.
 */
public class DebugLog {

    public static String lastMessage;
}
