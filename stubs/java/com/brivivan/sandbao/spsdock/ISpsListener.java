package com.brivivan.sandbao.spsdock;

/**
 * Stand-in for the Sand payment app connector's result listener, which can't be had here.
 */
public interface ISpsListener {

    void spsReturn(String data, String resultCode);
}
