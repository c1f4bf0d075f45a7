// Part of the stand-in for the Baidu place search service (not served): the small set of places
// the replacement server holds, around Zhongguancun (Beijing) and People's Square (Shanghai). Each
// place has a uid, a name, an address, its category words and its position. The location stand-in
// describes a position by the nearest of them.
package com.baidu.mapapi.search.poi;

public final class Places {

    public static final class Place {
        final String uid;
        public final String name;
        public final String address;
        final String tags;
        final double latitude;
        final double longitude;

        Place(String uid, String name, String address, String tags, double latitude, double longitude) {
            this.uid = uid;
            this.name = name;
            this.address = address;
            this.tags = tags;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** The keyword occurs in the name, the address or a category word. */
        boolean matches(String keyword) {
            return keyword == null || keyword.length() == 0 || name.contains(keyword)
                    || address.contains(keyword) || tags.contains(keyword);
        }
    }

    static final Place[] ALL = {
            new Place("ee7eab182401dba48a6de1d7", "海淀实验小学", "海淀区中关村南大街12号", "学校;小学", 39.9790, 116.3175),
            new Place("16c89a5b09f895e80168b8f0", "中关村第一中学", "海淀区知春路35号", "学校;中学", 39.9812, 116.3203),
            new Place("9a97b02b5650fc5f67ed8b7c", "科技大学附属中学", "海淀区学院路28号", "学校;中学", 39.9850, 116.3300),
            new Place("c10e784fe13cb9cdcfa32701", "北方理工大学", "海淀区中关村南大街5号", "学校;高等院校", 39.9603, 116.3165),
            new Place("7d9c4f02af2874533d573d7d", "人民路小学", "海淀区人民路8号", "学校;小学", 39.9735, 116.3090),
            new Place("0c3e52efc2ffa0624c9f9aec", "海淀外国语学校", "海淀区苏州街22号", "学校;中学", 39.9760, 116.3050),
            new Place("f1f8dfa607f69e7857793433", "中关村幼儿园", "海淀区中关村东路16号", "学校;幼儿园", 39.9840, 116.3260),
            new Place("0b41d840ccc0ffcbe4004392", "知春里中学", "海淀区知春里甲3号", "学校;中学", 39.9770, 116.3310),
            new Place("e3803ecf4a926e6a802e4cde", "双榆树小学", "海淀区双榆树北路7号", "学校;小学", 39.9700, 116.3220),
            new Place("0b24dac00970586230eefdb7", "海淀职业学校", "海淀区北四环西路48号", "学校;职业学校", 39.9880, 116.3150),
            new Place("e5d8ce093b90600a973141cb", "中关村图书大厦", "海淀区北四环西路68号", "购物;书店", 39.9835, 116.3065),
            new Place("e31ec8ecd2520fa0386a311c", "海淀公园", "海淀区新建宫门路2号", "公园;旅游景点", 39.9950, 116.2980),
            new Place("64fed0a6c41aef5fe21fc0cc", "中关村广场购物中心", "海淀区中关村大街15号", "购物;商场", 39.9810, 116.3125),
            new Place("284d880290c6b545ccc2846f", "苏州街咖啡馆", "海淀区苏州街18号", "美食;咖啡厅", 39.9768, 116.3062),
            new Place("3480712326dea26048c65fb1", "知春路地铁站", "海淀区知春路与学院路交叉口", "交通;地铁站", 39.9765, 116.3395),
            new Place("375015e97f2d32c9870a13f1", "双榆树公园", "海淀区双榆树东里", "公园", 39.9680, 116.3250),
            new Place("d9882ee6437dcfab2ff6239c", "海淀医院", "海淀区中关村大街29号", "医疗;综合医院", 39.9825, 116.3110),
            new Place("46d5b050acf949e6b6cd866b", "人民广场", "黄浦区人民大道120号", "旅游景点;广场", 31.2304, 121.4737),
            new Place("67d6f1328903021ddeb03f5f", "黄浦区第一中心小学", "黄浦区西藏中路210号", "学校;小学", 31.2330, 121.4780),
            new Place("415fc20193f635c13a5ed23a", "南京路中学", "黄浦区南京西路99号", "学校;中学", 31.2320, 121.4690),
            new Place("c0335fb46c77240c450b75b5", "上海音乐学校", "黄浦区汉口路300号", "学校;艺术学校", 31.2360, 121.4800),
            new Place("e7de7dca0afb6878b60390a1", "福州路书城", "黄浦区福州路465号", "购物;书店", 31.2350, 121.4770),
            new Place("035439a0258ee1b09a570bd5", "人民公园", "黄浦区南京西路231号", "公园", 31.2325, 121.4710),
            new Place("1454462a7b05e1d053028e71", "云南路美食街", "黄浦区云南南路", "美食;小吃", 31.2290, 121.4800),
            new Place("b4a3e3e2e03d510fd68f2f7e", "大世界", "黄浦区西藏南路1号", "旅游景点;娱乐", 31.2290, 121.4760),
            new Place("e5d03d8e4073383c08e097c7", "延安东路小学", "黄浦区延安东路55号", "学校;小学", 31.2275, 121.4850),
    };

    private Places() {
    }

    /** The place nearest to the point within the radius in metres; null when there is none. */
    public static Place nearest(double latitude, double longitude, double radius) {
        Place nearest = null;
        double best = radius;
        for (Place place : ALL) {
            double d = PoiSearch.distance(new com.baidu.mapapi.model.LatLng(latitude, longitude), place);
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }
}
