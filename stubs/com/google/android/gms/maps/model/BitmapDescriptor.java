// Stand-in for Google Maps SDK: com.google.android.gms.maps.model.BitmapDescriptor (keeps the bitmap; nothing is drawn).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
