/*
 * Declares a checked exception for Wi-Fi errors that carries an optional message and reports its
 * own fully qualified class name.
 */
package com.bratenor.xcpt;

// General Wi-Fi exception.
public class WfException extends Exception
{
    static final long serialVersionUID = 0L;

    public WfException()
    {
        super();
    }
    
    public WfException(String message)
    {
        super(message);
    }

    public final String GetFullName ()
    {
        return "com.bratenor.xcpt.WfException";
    }
    
}
