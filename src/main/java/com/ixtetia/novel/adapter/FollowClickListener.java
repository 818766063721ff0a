/*
 * Handles a follow-button tap by passing the book's gid, the item and the subscription state from
 * bind time to the activity's updateBookshelf. Only click modes 1 and 3 act; any other mode
 * ignores the tap.
 */
package com.ixtetia.novel.adapter;

import android.view.View;

import com.ixtetia.novel.activity.ActFindBookDetail;
import com.ixtetia.novel.bean.FindBookDetailItem;

final class FollowClickListener
  implements View.OnClickListener
{
  final FindBookDetailAdapter adapter;
  final FindBookDetailItem item;
  final boolean inBookshelf;

  FollowClickListener(FindBookDetailAdapter adapter, FindBookDetailItem item, boolean inBookshelf)
  {
    this.adapter = adapter;
    this.item = item;
    this.inBookshelf = inBookshelf;
  }

  public final void onClick(View view)
  {
    switch (this.adapter.clickMode)
    {
    case 1:
    // The adapter's context is cast to ActFindBookDetail, so these modes need the adapter built
    // with that activity.
    case 3:
      ((ActFindBookDetail)this.adapter.context).updateBookshelf(this.item.book_gid, this.item, this.inBookshelf);
      break;
    default:
      break;
    }
  }
}
