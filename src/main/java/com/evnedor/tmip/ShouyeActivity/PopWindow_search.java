package com.evnedor.tmip.ShouyeActivity;

/**
 * 首页搜索弹出框：ShouYe_Activity只声明了这个类型的字段，没有创建或使用它
 */
public class PopWindow_search {

}
