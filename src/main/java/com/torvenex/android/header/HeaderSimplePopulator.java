/*
 * Fills a detail header view with a title, two status strings, two pairs of extra lines and an
 * optional channel image. Each value is written straight into its TextView or ImageView, found by
 * resource id.
 */
package com.torvenex.android.header;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.external.R;

public class HeaderSimplePopulator {
  public static final String PUBLISHED = "Published: ";

  /**
   * Each string goes into the view in the same position. The layout must contain all seven
   * TextViews, the icon and the frame, or the setText and setVisibility calls fail on a null view.
   */
  public static void setViews(View vwHeader, Drawable image, String headerTitle, String headerStatusA,
      String headerStatusB, String line3A, String line3B, String line4A, String line4B) {
    TextView t = (TextView)vwHeader.findViewById(R.id.TextViewHeaderTitle);
    t.setText(headerTitle);

    TextView tA = (TextView)vwHeader.findViewById(R.id.TextViewHeaderStatusA);
    tA.setText(headerStatusA);

    TextView tB = (TextView)vwHeader.findViewById(R.id.TextViewHeaderStatusB);
    tB.setText(headerStatusB);

    TextView tLine3A = (TextView)vwHeader.findViewById(R.id.TextViewLine3a);
    tLine3A.setText(line3A);

    TextView tLine3B = (TextView)vwHeader.findViewById(R.id.TextViewLine3b);
    tLine3B.setText(line3B);

    TextView tLine4A = (TextView)vwHeader.findViewById(R.id.TextViewLine4a);
    tLine4A.setText(line4A);

    TextView tLine4B = (TextView)vwHeader.findViewById(R.id.TextViewLine4b);
    tLine4B.setText(line4B);

    ImageView icon = (ImageView)vwHeader.findViewById(R.id.ImageViewIcon);
    FrameLayout frameLayoutChannelImage = (FrameLayout)vwHeader.findViewById(R.id.FrameLayoutChannelImage);
    // A null image hides the whole image frame with GONE, so it takes no space. The drawable is
    // still set afterwards, which clears any image left from an earlier call on the same view.
    if(image == null)
      frameLayoutChannelImage.setVisibility(View.GONE);
    else
      frameLayoutChannelImage.setVisibility(View.VISIBLE);
    icon.setImageDrawable(image);
  }
}
