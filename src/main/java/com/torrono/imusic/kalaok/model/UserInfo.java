package com.torrono.imusic.kalaok.model;

/**
 * 用户信息
 *
 */
public class UserInfo
{
    // 用户ID
    public String m_user_id;

    // 用户名字
    public String m_user_name;

    // 用户密码
    public String m_user_pwd;

    // 性别
    public String m_sex;

    // 昵称
    public String m_nick_name;

    // 生日
    public String m_birth_date;

    // 居住地
    public String m_local_city;

    // 签名信息
    public String m_sign_text;

    // 头像
    public String m_logo;

    // 私有文件夹
    public String m_private_dir;

    // 电话号码
    public String m_telephone;

    // 是否绑定
    public int m_isBinding;

    // 游客标志
    public int m_isVisitor;

    // 背景图片
    public String space_background = "";

    // 在业务平台申请到的设备号
    public String m_mobileDevID;

    /**
     * Copies field by field and throws NullPointerException for a null argument.
     */
    public UserInfo(UserInfo userInfo) {
    	this.m_user_id = userInfo.m_user_id;
    	this.m_user_name = userInfo.m_user_name;
    	this.m_user_pwd = userInfo.m_user_pwd;
    	this.m_sex = userInfo.m_sex;
    	this.m_nick_name = userInfo.m_nick_name;
    	this.m_birth_date = userInfo.m_birth_date;
    	this.m_local_city = userInfo.m_local_city;
    	this.m_sign_text = userInfo.m_sign_text;
    	this.m_logo = userInfo.m_logo;
    	this.m_private_dir = userInfo.m_private_dir;
    	this.m_telephone = userInfo.m_telephone;
    	this.m_isBinding = userInfo.m_isBinding;
    	this.m_isVisitor = userInfo.m_isVisitor;
    	this.space_background = userInfo.space_background;
    	this.m_mobileDevID = userInfo.m_mobileDevID;
    }
    
    /**
     * Leaves every field null or 0 except space_background, which starts as "".
     */
    public UserInfo()
    {

    }

    /**
     * 初始化用户信息
     *
     * @param user_id
     *            用户ID
     * @param user_name
     *            用户名字
     * @param user_pwd
     *            用户密码
     * @param sex
     *            用户性别
     * @param nick_name
     *            昵称
     * @param birth_date
     *            生日
     * @param local_city
     *            居住地
     * @param sign_text
     *            签名信息
     * @param logo
     *            头像
     * @param private_dir
     *            私有文件夹
     * @param telephone
     *            电话号码
     * @param isBinding
     *            是否绑定
     * @param isVisitor
     *            游客标志
     */
    public UserInfo(String user_id, String user_name, String user_pwd,

            String sex, String nick_name, String birth_date,

            String local_city, String sign_text, String logo,
            String private_dir,

            String telephone, int isBinding, int isVisitor,
            String space_background)
    {
        // m_mobileDevID is not a parameter and stays null. space_background takes the argument as
        // given, so it may become null.
        m_user_id = user_id;

        m_user_name = user_name;

        m_user_pwd = user_pwd;

        m_sex = sex;

        m_nick_name = nick_name;

        m_birth_date = birth_date;

        m_local_city = local_city;

        m_sign_text = sign_text;

        m_logo = logo;

        m_private_dir = private_dir;

        m_telephone = telephone;

        m_isBinding = isBinding;

        m_isVisitor = isVisitor;

        this.space_background = space_background;

    }

}
