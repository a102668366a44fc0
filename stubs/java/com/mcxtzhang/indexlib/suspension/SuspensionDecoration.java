// Stand-in for the indexlib SuspensionDecoration: the callers only declare it, so it is a bare RecyclerView decoration.
package com.mcxtzhang.indexlib.suspension;

import androidx.recyclerview.widget.RecyclerView;

public class SuspensionDecoration extends RecyclerView.ItemDecoration
{
}
