/*
 * Empty tag object; FindBookLabelAdapter looks up its row views on every bind.
 */
package com.ixtetia.novel.adapter;

final class LabelHolder {}
