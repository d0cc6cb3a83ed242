// Stand-in for the downloader com.download.library, which no registry serves: the extra
// information a listener receives with a download's status and result.
package com.download.library;

public class Extra {
    Extra() {
    }
}
