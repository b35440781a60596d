// Stand-in for Huawei ML Kit (not served here): success listener of a Task.
package com.huawei.b.a;

public interface d_2<T> {
    void a(T result);
}
