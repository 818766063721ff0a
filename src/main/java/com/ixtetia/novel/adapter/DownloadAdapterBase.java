/*
 * Shared base for download-list adapters. It caches resources from the context and registers the
 * adapter as its own ItemBinder, whose methods each subclass implements.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

public abstract class DownloadAdapterBase extends SelectableListAdapter
  implements ItemBinder
{
  final String tag = "AdpDownloadManagerSuper";
  protected Resources resources;
  protected ArrayList downloads;

  public DownloadAdapterBase(Context context, ArrayList list)
  {
    super(context, list);
    this.resources = context.getResources();
    this.itemBinder = this;
  }
}
