/*
 * Calls reset() and then refresh() on the owner held by the given LoadHistoryRunnable, in that
 * order.
 */
package com.velletor.romantic.saudimusic;

final class ResetRunnable
    implements Runnable
{

    final LoadHistoryRunnable holder;

    ResetRunnable(LoadHistoryRunnable runnable)
    {
        super();
        holder = runnable;
    }

    @Override
    public final void run()
    {
        holder.owner.reset();
        holder.owner.refresh();
    }
}
