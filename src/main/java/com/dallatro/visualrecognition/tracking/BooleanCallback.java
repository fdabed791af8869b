package com.dallatro.visualrecognition.tracking;

/**
 * Answer of an asynchronous yes/no request, such as a permission request.
 */
public interface BooleanCallback<T> {
    void onResult(T value);
}
