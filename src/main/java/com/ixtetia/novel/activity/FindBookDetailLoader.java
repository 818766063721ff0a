package com.ixtetia.novel.activity;

import java.util.concurrent.Callable;

import org.json.JSONException;

import com.ixtetia.novel.api.BookRepository;

final class FindBookDetailLoader
  implements Callable
{
  final ActFindBookDetail activity;

  FindBookDetailLoader(ActFindBookDetail actFindBookDetail)
  {
    activity = actFindBookDetail;
  }

  /**
   * Stores the fetched rank page on the activity before posting message 11, so the handler finds
   * groupItem already set. No page at all throws, so the loading page shows its error view.
   */
  public final Object call() throws JSONException
  {
    ActFindBookDetail target = activity;
    int groupType = activity.rankItem.rank_group_type;
    int childType = activity.rankItem.rank_child_type;
    int page = activity.pageIndex;
    target.groupItem = BookRepository.getRankBookDetail(groupType, childType, page);
    activity.detailHandler.obtainMessage(11).sendToTarget();
    if (target.groupItem == null) throw new JSONException("rank_book.m gave no answer");
    return null;
  }
}
