/**
 * Stores actors in a fixed-capacity array; add() stages them beyond count and commit() publishes
 * them, so collision scans, which read only the first count entries, skip actors added mid-pass.
 * collideAll calls onHit on both actors of each intersecting cross-list pair.
 */
public final class EntityList
{
    Actor[] items;
    int count = 0;

    private int pending = 0;

    public EntityList(int size)
    {
        items = new Actor[size];
        count = 0;
    }

    public final void add(Actor a)
    {
        if (a == null)
        {
            return;
        }
        // Capacity counts staged entries too; actors past it are dropped with a console message.
        if (count + pending < items.length)
        {
            items[count + pending] = a;
            pending++;
        } else
        {
            System.out.println("OVERFLOW");
        }
    }

    public final void commit()
    {
        count += pending;
        pending = 0;
    }

    public static void collideAll(EntityList p, EntityList q)
    {
        for (int i = 0; i < p.count; i++)
        {
            EntityList.collide(p.items[i], q);
        }
    }

    public static void collide(Actor a, EntityList q)
    {
        for (int i = 0; i < q.count; i++)
        {
            if (a.intersects(q.items[i]))
            {
                a.onHit(q.items[i]);
                q.items[i].onHit(a);
            }
        }
    }
}
