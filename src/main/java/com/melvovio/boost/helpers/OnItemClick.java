/*
 * Generic single-method callback that receives the clicked item of type T.
 */
package com.melvovio.boost.helpers;

public interface OnItemClick<T> {
    void onClick(T item);
}
