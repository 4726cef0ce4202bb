// Stand-in for libVLC's VideoInterface, a device library that can't be had here: only the member
// that PlayerActivity implements.
package org.videolan.libvlc;

public interface VideoInterface {
	void setSize(int width, int height);
}
