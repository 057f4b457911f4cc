// Stand-in for the ImageSlider library (com.denzcoskun.imageslider): listener told which slide was tapped.
package com.denzcoskun.imageslider.interfaces;

public interface ItemClickListener {
    void onItemSelected(int position);
}
