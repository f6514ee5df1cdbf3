// Stand-in for the unserved Umeng share SDK (share service not rebuilt): an entry of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
