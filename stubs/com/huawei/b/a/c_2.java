// Stand-in for Huawei ML Kit (not served here): failure listener of a Task.
package com.huawei.b.a;

public interface c_2 {
    void a(Exception error);
}
