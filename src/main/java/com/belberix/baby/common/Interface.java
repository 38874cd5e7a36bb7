/*
 * Builds the server endpoint addresses as public static strings, each being the base address from
 * SysConfiguration.getUrl() with a fixed path appended. All of them are computed once, when the
 * class is first used. SysConfiguration.init therefore has to run before any field here is read,
 * because getUrl reads preferences through the helper that init sets up. A stored server address
 * that changes later is not picked up by strings already built. Assigning a new baseUrl does not
 * rebuild the other fields either.
 */
package com.belberix.baby.common;

public class Interface {

    public static String baseUrl = SysConfiguration.getUrl();

    public static String UPLOAD_PCITURE_URL = baseUrl +"uploadpicture";//上传图片

    /**
     * Like every field here, this is a plain concatenation fixed at class load, not recomputed
     * when read.
     */
    public static String QUERY_TEMPERATURE_URL = baseUrl +"querytemperature";//查询温度

    /***********************************************图片上传部分*********************************************/
    /***
     * 查询注册的信息
     */
    public static String QUERY_RREGISTER_INFO_URL = baseUrl +"queryregisterinfo";

    /***
     * 查询照片记录
     */
    public static String QUERY_CAPTURE_RECORDS_URL = baseUrl +"querycapturerecords";

    /**
     * 查询无线设备状况
     */
    public static String QUERY_DEVICES_URL = baseUrl +"querydevices";

    /***
     * 查询属性
     */
    public static String QUERY_DEVICES_PROPERTY_URL = baseUrl +"querydevicesproperty";

    /***********************************************图片上传部分*********************************************/


    //查询image地址
    public static String SEARCH_URL =baseUrl +"previewpicture";

    //处理image地址
    public static String HANDLE_URL =baseUrl +"dealpicture";

    //上传图片地址
    public static String UPLOAD_IMAGE_URL =baseUrl +"captureuploadimage";




//-------------------------------------------------------------------------------------------
    /**
     * 注册接口
     */
    public static String REGISTER_URL = baseUrl +"appregister";

    /**
     * 登录接口
     */
    public static String USERLOGIN_URL = baseUrl +"userlogin";

    /**
     * 修改密码接口
     */
    public static String CHANGE_PASSWORD_URL = baseUrl +"userpassword";

    /**
     * 获取学校列表接口
     */
    public static String GET_SCHOOL_URL = baseUrl +"schoollist";

    /**
     * 获取班级列表接口
     */
    public static String GET_CLASS_URL = baseUrl +"classlist";

    /**
     * 获取相册目录接口
     */
    public static String GET_PICTURE_CATALOG = baseUrl +"albumcataloglist";

    /**
     * 上传图片信息接口
     */
    public  static  String  UPLOAD_HANDLE_IMAGE = baseUrl +"singeluploadalbum";

    /**
     * 多点上传信息接口
     */
    public  static  String  MANAY_UPLOAD_ALBUM = baseUrl +"manayuploadalbum";

    /**
     * 查询图片信息接口
     */
    public  static  String QUERY_HANDLE_IMAGE = baseUrl +"querychildalbumphoto";

    /**
     *删除图片接口
     */
    public  static String DELETE_ALBUM_PHOTO = baseUrl +"deletealbumphoto";

    /**
     * 更新相册图片顺序接口
     */
    public static String UPDATE_POSITION = baseUrl +"updatealbumposition";

    /**
     * 用户合法验证接口
     */
    public static String USER_VERIFICATE = baseUrl +"userverificate";

    /**
     * 相册商品列表
     */
    public static String QUERY_GOODS_LIST = baseUrl +"querygoodslist";

    /**
     * 下订单(充值)
     */
    public static String ORDER_CHARGE = baseUrl +"ordercharge";

    /**
     * 获取订单记录列表
     */
    public static String MY_ORDERCHARGE_RECORD = baseUrl +"myorderchargerecord";

    /**
     *判断是否已经打印过相册
     */
    public static String IF_PRINTTALBUM = baseUrl +"ifprintalbum";
    /**
     * 格式化订单序列号
     */
    public static String FORMAT_ORDER_SERIAL = baseUrl +"formatorderserial";

    /**
     * 获取基类信息
     */
    public static String GET_ENUM_BASE_INFO=baseUrl+"getenumbaseinfo";

    /**
     * 判断用户是否需要更新信息
     */
    public static String JUDGE_IF_UPDATE=baseUrl+"judgeifupdate";
    /**
     * 更新用户信息
     */
    public static String UPDATE_USERINFO=baseUrl+"updateuserinfo";

    /**
     * 获取照片模板
     */
    public static String GET_PHOTO_TEMPLET=baseUrl+"getphototemplet";

    /**
     * 交易订单状况查询接口
     */
    public static String QUERY_ORDER_STATUS=baseUrl+"queryorderstatus";

}
