/*
 * An empty final class with no fields or methods.
 */
package com.ixtetia.novel.util;

public final class EmptyHolder
{
}
