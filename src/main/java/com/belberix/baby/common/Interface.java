package com.belberix.baby.common;

/**
 * Endpoint addresses of the server API, each built as the configured base URL plus a fixed path
 * name.
 */
public class Interface {

    /**
     * Evaluated once when the class is first loaded, so SysConfiguration.init must already have
     * run, or the resource lookup inside getUrl hits a null Resources. A server address changed in
     * preferences afterwards is not picked up by any field here.
     */
    public static String url1 = SysConfiguration.getUrl();

    public static String UPLOAD_PCITURE_URL = url1 +"uploadpicture";//上传图片

    public static String QUERY_TEMPERATURE_URL = url1 +"querytemperature";//查询温度

    /***********************************************图片上传部分*********************************************/
    /***
     * 查询注册的信息
     */
    public static String QUERY_RREGISTER_INFO_URL = url1 +"queryregisterinfo";

    /***
     * 查询照片记录
     */
    public static String QUERY_CAPTURE_RECORDS_URL = url1 +"querycapturerecords";

    /**
     * 查询无线设备状况
     */
    public static String QUERY_DEVICES_URL = url1 +"querydevices";

    /***
     * 查询属性
     */
    public static String QUERY_DEVICES_PROPERTY_URL = url1 +"querydevicesproperty";

    /***********************************************图片上传部分*********************************************/


    //查询image地址
    public static String SEARCH_URL =url1 +"previewpicture";

    //处理image地址
    public static String HANDLE_URL =url1 +"dealpicture";

    //上传图片地址
    public static String UPLOAD_IMAGE_URL =url1 +"captureuploadimage";




//-------------------------------------------------------------------------------------------
    /**
     * 注册接口
     */
    public static String REGISTER_URL = url1 +"appregister";

    /**
     * 登录接口
     */
    public static String USERLOGIN_URL = url1 +"userlogin";

    /**
     * 修改密码接口
     */
    public static String CHANGE_PASSWORD_URL = url1 +"userpassword";

    /**
     * 获取学校列表接口
     */
    public static String GET_SCHOOL_URL = url1 +"schoollist";

    /**
     * 获取班级列表接口
     */
    public static String GET_CLASS_URL = url1 +"classlist";

    /**
     * 获取相册目录接口
     */
    public static String GET_PICTURE_CATALOG = url1 +"albumcataloglist";

    /**
     * 上传图片信息接口
     */
    public  static  String  UPLOAD_HANDLE_IMAGE = url1 +"singeluploadalbum";

    /**
     * 多点上传信息接口
     */
    public  static  String  MANAY_UPLOAD_ALBUM = url1 +"manayuploadalbum";

    /**
     * 查询图片信息接口
     */
    public  static  String QUERY_HANDLE_IMAGE = url1 +"querychildalbumphoto";

    /**
     *删除图片接口
     */
    public  static String DELETE_ALBUM_PHOTO = url1 +"deletealbumphoto";

    /**
     * 更新相册图片顺序接口
     */
    public static String UPDATE_POSITION = url1 +"updatealbumposition";

    /**
     * 用户合法验证接口
     */
    public static String USER_VERIFICATE = url1 +"userverificate";

    /**
     * 相册商品列表
     */
    public static String QUERY_GOODS_LIST = url1 +"querygoodslist";

    /**
     * 下订单(充值)
     */
    public static String ORDER_CHARGE = url1 +"ordercharge";

    /**
     * 获取订单记录列表
     */
    public static String MY_ORDERCHARGE_RECORD = url1 +"myorderchargerecord";

    /**
     *判断是否已经打印过相册
     */
    public static String IF_PRINTTALBUM = url1 +"ifprintalbum";
    /**
     * 格式化订单序列号
     */
    public static String FORMAT_ORDER_SERIAL = url1 +"formatorderserial";

    /**
     * 获取基类信息
     */
    public static String GET_ENUM_BASE_INFO=url1+"getenumbaseinfo";

    /**
     * 判断用户是否需要更新信息
     */
    public static String JUDGE_IF_UPDATE=url1+"judgeifupdate";
    /**
     * 更新用户信息
     */
    public static String UPDATE_USERINFO=url1+"updateuserinfo";

    /**
     * 获取照片模板
     */
    public static String GET_PHOTO_TEMPLET=url1+"getphototemplet";

    /**
     * 交易订单状况查询接口
     */
    public static String QUERY_ORDER_STATUS=url1+"queryorderstatus";

}
