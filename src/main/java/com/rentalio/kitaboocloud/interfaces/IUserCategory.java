/*
 * A named user category with a numeric id and the books filed under it.
 */
package com.rentalio.kitaboocloud.interfaces;

import java.util.ArrayList;

public interface IUserCategory {
    public long getCategoryId();
    public String getCatagoryName();
    public ArrayList<? extends IBook> getUserCategoryBooks();

}
