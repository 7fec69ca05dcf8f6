/*
 * Orders saved songs by local ID, largest first, and places null songs after all others. Equal IDs
 * compare as 0. For example, IDs 200 and 100 give -1, so 200 sorts ahead.
 */
package com.torrono.imusic.kalaok.model;

import java.util.Comparator;

/**
 * 收藏排序器,时间越新，排序越高
 * 
 */
public class SimpleSongComParetor implements Comparator<SimpleSong>
{

    @Override
    public int compare(SimpleSong lsh, SimpleSong rsh)
    {
        int ret = 0;
        if (lsh == null && rsh == null)
        {
            ret = 0;
        } else if (lsh == null)
        {
            ret = 1;
        } else if (rsh == null)
        {
            ret = -1;
        } else
        {
            if (lsh.getmLocalID() > rsh.getmLocalID())
            {
                ret = -1;
            } else
            {
                if (lsh.getmLocalID() == rsh.getmLocalID())
                {
                    ret = 0;
                } else
                {
                    ret = 1;
                }
            }
        }
        return ret;
    }

}
