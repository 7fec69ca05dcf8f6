/*
 * Holds a fixed table of Chinese region names and the sub-region names under each, so a caller can
 * offer a two-level location choice. One shared instance is built on the first request, and its
 * constructor fills both maps at once. Province names are keyed by their position, 0 to 34, and
 * the city lists use the same integers as keys, so a key taken from the province map can be passed
 * straight to the city lookup. All data comes from string literals in this class; nothing is read
 * from outside.
 */
package com.torrono.imusic.kalaok.util;

import java.util.HashMap;

/**
 * Instances are only made inside getInstance, because the constructor is private.
 */
public class AddressUtil {

    /**
     * Set on the first getInstance call and then kept; every later call returns this same object.
     */
    private static AddressUtil mInstance;
    /**
     * Maps a position from 0 to 34 to a province name, giving 35 entries once loaded.
     */
    private HashMap<Integer, String> provinces;
    /**
     * Maps the same positions to arrays of sub-region names for that province.
     */
    private HashMap<Integer, String[]> cities;


    /**
     * Fills both tables eagerly, so both maps exist before any getter runs.
     */
    private AddressUtil() {
        loadProvinces();
        loadCities();
    }

    /**
     * Returns the shared instance, building it and both of its tables only on the first call.
     */
    public static AddressUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AddressUtil();
        }
        return mInstance;
    }

    /**
     * Runs the same two loads as the constructor. Each load reuses an existing map and rewrites
     * the same keys with the same values, so repeating it leaves the contents unchanged.
     */
    private void loadAll() {
        loadProvinces();
        loadCities();
    }

    /**
     * Returns the stored map itself rather than a copy, so a change a caller makes to it is seen
     * by every other user of the shared instance.
     */
    public HashMap<Integer, String> getChinaProvinces() {
        if (provinces == null) {
            loadProvinces();
        }
        return provinces;
    }

    /**
     * Looks up the sub-region array by province position. A key outside 0 to 34, such as 35 or -1,
     * is absent, so HashMap.get returns null and the caller must handle that. The array returned
     * is the stored one. For example, 5 returns the Guangdong list of 21 names, beginning with 珠海.
     */
    public String[] getCitysFromProvince(int province) {
        if (cities == null) {
            loadCities();
        }
        return cities.get(province);
    }


    private void loadProvinces() {
        // Keeps an existing map instead of replacing it, so a reference obtained earlier from
        // getChinaProvinces still points at the live table after a reload.
        if (provinces == null) {
            provinces = new HashMap<>();
        }
        // Inserting or reordering a name here shifts the key of every later name, so the keys in
        // loadCities would then have to be renumbered to match.
        String[] chinaProvinces = {"北京", "上海", "天津", "重庆", "浙江", "广东", "江苏", "山东", "福建", "安徽", "四川", "湖北", "河北", "云南", "黑龙江", "吉林", "辽宁"
                , "海南", "湖南", "河南", "贵州", "江西", "广西", "陕西", "山西", "青海", "宁夏", "甘肃", "西藏", "内蒙古", "新疆", "台湾", "香港", "澳门", "国外"};
        // the index of each province is the key used for its city list in loadCities()
        for (int i = 0, length = chinaProvinces.length; i < length; i++) {
            // For example, i = 14 stores 黑龙江, and loadCities puts the Heilongjiang list under that
            // same key 14.
            provinces.put(i, chinaProvinces[i]);
        }
    }

    private void loadCities() {
        // Reuses an existing map in the same way as loadProvinces. Each put below replaces any
        // array already stored under its key.
        if (cities == null) {
            cities = new HashMap<>();
        }
        //0 北京
        String[] beijings = {"通州", "房山", "昌平", "顺义", "怀柔", "大兴", "密云", "平谷", "延庆", "东城", "崇文", "西城", "朝阳", "宣武", "石景山", "丰台", "门头沟", "海淀"};
        //1 上海
        String[] shanghais = {"普陀", "闸北", "虹口", "杨浦", "卢湾", "徐汇", "长宁", "静安", "黄浦", "金山", "浦东", "嘉定", "闵行", "宝山", "南汇", "青浦", "松江", "奉贤", "崇明"};
        //2 天津
        String[] tianjins = {"武清", "河东", "和平", "西青", "津南", "大港", "东丽", "塘沽", "汉沽", "河北", "红桥", "河西", "南开", "蓟县", "宁河", "静海"};
        //3 重庆
        String[] chongqings = {"开县", "江北", "沙坪坝", "九龙坡", "南岸", "北碚", "万盛", "双桥", "渝北", "巴南", "黔江", "垫江", "武隆", "巫山", "巫溪", "云阳", "奉节", "忠县", "梁平", "璧山", "荣昌", "大足", "铜梁", "潼南", "綦江", "长寿", "彭水", "酉阳", "合川", "江津", "南川", "永川", "丰都", "城口", "大渡口", "渝中", "涪陵", "万州", "石柱", "秀山"};

        //4 浙江
        String[] zhejiangs = {"丽水", "舟山", "宁波", "衢州", "温州", "杭州", "台州", "嘉兴", "绍兴", "金华", "湖州"};
        //5 广东
        String[] guangdongs = {"珠海", "惠州", "清远", "韶关", "江门", "揭阳", "云浮", "佛山", "广州", "深圳", "河源", "汕头", "汕尾", "茂名", "肇庆", "东莞", "湛江", "潮州", "阳江", "中山", "梅州"};
        //6 江苏
        String[] jiangsus = {"连云港", "盐城", "无锡", "宿迁", "扬州", "镇江", "南京", "徐州", "泰州", "南通", "常州", "淮安", "苏州"};
        //7 山东
        String[] shandongs = {"淄博", "烟台", "日照", "荷泽", "潍坊", "济南", "济宁", "青岛", "临沂", "威海", "莱芜", "泰安", "东营", "聊城", "枣庄", "滨州", "德州"};
        //8 福建
        String[] fujians = {"南平", "厦门", "福州", "宁德", "龙岩", "莆田", "漳州", "泉州", "三明"};
        //9 安徽
        String[] anhuis = {"淮南", "黄山", "蚌埠", "合肥", "宿州", "六安", "池州", "芜湖", "宣城", "巢湖", "亳州", "阜阳", "铜陵", "淮北", "滁州", "马鞍山", "安庆"};
        //10 四川
        String[] sichuans = {"宜宾", "巴中", "南充", "成都", "凉山彝族", "眉山", "阿坝", "乐山", "绵阳", "广安", "广元", "德阳", "资阳", "达州", "泸州", "自贡", "遂宁", "甘孜藏族", "雅安", "内江", "攀枝花"};
        //11 湖北
        String[] hubeis = {"咸宁", "宜昌", "黄冈", "荆州", "孝感", "荆门", "十堰", "鄂州", "天门", "潜江", "恩施", "武汉", "仙桃", "神农架林", "随州", "黄石", "襄樊"};
        //12 河北
        String[] hebeis = {"张家口", "邯郸", "邢台", "衡水", "秦皇岛", "廊坊", "保定", "承德", "唐山", "沧州", "石家庄"};
        //13 云南
        String[] yunnans = {"德宏", "玉溪", "曲靖", "保山", "怒江", "迪庆", "昭通", "昆明", "楚雄", "文山", "西双版纳", "丽江", "红河", "大理", "临沧", "思茅"};
        //14 黑龙江
        String[] heilongjiangs = {"鹤岗", "大兴安岭地", "大庆", "七台河", "齐齐哈尔", "牡丹江", "黑河", "双鸭山", "绥化", "伊春", "佳木斯", "哈尔滨", "鸡西"};
        //15 吉林
        String[] jilins = {"松原", "四平", "白城", "白山", "吉林", "通化", "长春", "延边朝鲜族", "辽源"};
        //16 辽宁
        String[] liaonings = {"铁岭", "葫芦岛", "营口", "本溪", "辽阳", "盘锦", "阜新", "朝阳", "锦州", "抚顺", "丹东", "沈阳", "鞍山", "大连"};
        //17 海南
        String[] hainans = {"保亭", "澄迈", "南沙群岛", "陵水黎族", "中沙群岛", "屯昌", "昌江黎族", "乐东黎族", "琼海", "儋州", "文昌", "万宁", "白沙黎族", "海口", "三亚", "五指山", "琼中", "东方", "定安", "西沙群岛", "临高"};
        //18 湖南
        String[] hunans = {"郴州", "岳阳", "怀化", "娄底", "张家界", "益阳", "湘西土家族苗族", "常德", "湘潭", "永州", "衡阳", "株洲", "长沙", "邵阳"};
        //19 河南
        String[] henans = {"南阳", "洛阳", "三门峡", "商丘", "焦作", "开封", "驻马店", "濮阳", "许昌", "安阳", "信阳", "漯河", "平顶山", "郑州", "新乡", "鹤壁", "周口"};
        //20 贵州
        String[] guizhous = {"毕节地", "黔南", "六盘水", "黔东南", "贵阳", "遵义", "铜仁地", "黔西南", "安顺"};
        //21 江西
        String[] jiangxis = {"南昌", "萍乡", "景德镇", "吉安", "九江", "新余", "鹰潭", "抚州", "赣州", "上饶", "宜春"};
        //22 广西
        String[] guangxis = {"贺州", "梧州", "河池", "百色", "来宾", "贵港", "玉林", "钦州", "北海", "柳州", "桂林", "南宁", "防城港", "崇左"};
        //23 陕西
        String[] shaanxis = {"咸阳", "铜川", "商洛", "榆林", "渭南", "汉中", "安康", "延安", "宝鸡", "西安"};
        //24 山西
        String[] shanxis = {"临汾", "晋中", "朔州", "运城", "晋城", "阳泉", "忻州", "大同", "长治", "太原", "吕梁"};
        //25 青海
        String[] qinghais = {"黄南", "海东地", "果洛", "西宁", "海北", "玉树", "海南", "海西"};
        //26 宁夏
        String[] ningxias = {"石嘴山", "固原", "中卫", "银川", "吴忠"};
        //27 甘肃
        String[] gansus = {"兰州", "金昌", "甘南藏族", "平凉", "嘉峪关", "天水", "白银", "武威", "张掖", "庆阳", "定西", "临夏回族", "酒泉", "陇南"};
        //28 西藏
        String[] tibets = {"阿里地", "拉萨", "山南地", "日喀则地", "那曲地", "昌都地", "林芝地"};
        //29 内蒙古
        String[] neimenggus = {"巴彦淖尔", "锡林郭勒盟", "兴安盟", "乌兰察布", "鄂尔多斯", "乌海", "包头", "呼和浩特", "呼伦贝尔", "通辽", "阿拉善盟", "赤峰"};
        //30 新疆
        String[] xinjiangs = {"伊犁", "克拉玛依", "哈密地", "石河子", "吐鲁番地", "阿拉尔", "阿勒泰地", "乌鲁木齐", "塔城地", "昌吉", "克孜勒", "图木舒克", "阿克苏地", "五家渠", "巴音郭楞", "和田地", "博尔塔拉", "喀什地"};
        //31 台湾
        String[] taiwans = {"新竹", "基隆", "高雄", "台北", "台南", "嘉义", "台中", "宜兰", "屏东", "桃园", "台东", "苗栗", "金门", "花莲", "云林", "连江", "澎湖", "南投", "彰化"};
        //32 香港
        String[] hongkongs = {"油尖旺", "黄大仙", "深水埗", "观塘", "九龙城", "湾仔", "葵青", "离岛", "中西", "南", "东", "荃湾", "元朗", "沙田", "西贡", "屯门", "大埔", "北"};
        //33 澳门
        String[] macaus = {"花地玛堂", "圣安多尼堂", "大堂", "望德堂", "风顺堂", "嘉模堂", "圣方济各堂"};
        //34 国外
        String[] abroads = {"德国", "新加坡", "美国", "加拿大", "澳大利亚", "日本", "英国", "巴西", "俄罗斯", "尼日利亚", "马来西亚", "爱尔兰", "奥地利", "挪威", "意大利", "西班牙", "泰国", "芬兰", "丹麦", "荷兰", "阿联酋", "瑞典", "瑞士", "比利时", "新西兰", "法国", "韩国", "匈牙利", "其他", "越南", "以色列", "科威特", "希腊", "南非", "葡萄牙", "墨西哥", "印尼"};

        // Each key must equal the province's position in chinaProvinces. For example, key 10 gets
        // sichuans because 四川 is the eleventh name, and key 34 gets the list for 国外, whose
        // entries are countries rather than cities.
        cities.put(0, beijings);
        cities.put(1, shanghais);
        cities.put(2, tianjins);
        cities.put(3, chongqings);
        cities.put(4, zhejiangs);
        cities.put(5, guangdongs);
        cities.put(6, jiangsus);
        cities.put(7, shandongs);
        cities.put(8, fujians);
        cities.put(9, anhuis);
        cities.put(10, sichuans);
        cities.put(11, hubeis);
        cities.put(12, hebeis);
        cities.put(13, yunnans);
        cities.put(14, heilongjiangs);
        cities.put(15, jilins);
        cities.put(16, liaonings);
        cities.put(17, hainans);
        cities.put(18, hunans);
        cities.put(19, henans);
        cities.put(20, guizhous);

        cities.put(21, jiangxis);
        cities.put(22, guangxis);
        cities.put(23, shaanxis);
        cities.put(24, shanxis);
        cities.put(25, qinghais);
        cities.put(26, ningxias);
        cities.put(27, gansus);
        cities.put(28, tibets);
        cities.put(29, neimenggus);
        cities.put(30, xinjiangs);
        cities.put(31, taiwans);
        cities.put(32, hongkongs);
        cities.put(33, macaus);
        // The last key, 34, matches the last province name, so each of the 35 province keys has a
        // list and no province lookup in that range returns null.
        cities.put(34, abroads);
    }
}
