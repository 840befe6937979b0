// Stand-in for the Baidu map SDK (a renderer): what BaiduMap.addOverlay returns.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
