// Stand-in for the unserved android-pickers library: a county of city.json (a fastjson bean).
package cn.addapp.pickers.entity;

public class County extends Area {
}
