/*
 * Checked IOException subtype whose only constructor takes a message.
 */
package com.pelrofen.base64;

import java.io.IOException;

public class Base64DataException extends IOException
{
    public Base64DataException(String s)
    {
        super(s);
    }
}
