package com.bratenor.lang;

/**
 * Root marker interface of the engine's objects. It declares no members; it is also used as an
 * opaque "any object" type.
 */
public interface WfUnknownItf
{
}
