/*
 * Holds a raw ArrayList of books in one public field, books.
 */
package com.ixtetia.novel.service.bean;

import java.util.ArrayList;

public final class BookList
{
    public ArrayList books;
}
