// Stand-in for the unserved com.solo.library (slide rows): a row that can be slid open.
package com.solo.library;

public interface ISlide {
    void close();
}
