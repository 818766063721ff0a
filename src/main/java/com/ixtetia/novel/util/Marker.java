/*
 * An interface with no methods, so implementing it adds no code.
 */
package com.ixtetia.novel.util;

public interface Marker
{
}
