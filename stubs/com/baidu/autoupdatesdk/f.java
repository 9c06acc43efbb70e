/* Stand-in for the Baidu update check, which is not served: it finds no update. */
package com.baidu.autoupdatesdk;

/** Told when the update check is over. */
public interface f {
    void a();
}
