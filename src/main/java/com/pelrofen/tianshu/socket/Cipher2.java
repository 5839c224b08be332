package com.pelrofen.tianshu.socket;

public interface Cipher2 {
}
