package com.evnedor.tmip.tuwen;

/**
 * 图文新闻（TuWenActivity 只声明了它的列表，未使用）
 */
public class News {
}
