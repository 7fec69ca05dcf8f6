/*
 * Plain holder of a category number, a display name and a code. The default constructor leaves
 * them 0 and null.
 */
package com.torrono.imusic.kalaok.model;

public class TextAndCode
{
    public int m_cat; // 分类 //0：点播类；1：歌手歌曲；2：跟风类；3：显示类;9:数据行的类别名

    public String m_name; // KTV点播名称。

    public String m_code; // KTV专栏或推荐或新歌首唱或歌手歌曲的编号a0-a9 显示类编号K1-K9 。

    public TextAndCode()
    {

    }

    public TextAndCode(int cat, String name, String code)
    {
        m_cat = cat;

        m_name = name;

        m_code = code;
    }

}
