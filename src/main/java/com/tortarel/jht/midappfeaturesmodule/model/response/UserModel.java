/*
 * Holds the locally stored employee profile: identity, company, roles and display switches. A
 * new-versus-existing check reads the id, which starts as "0", and a shallow copy is made through
 * Object.clone.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description 本地用户信息
 */
public class UserModel implements Serializable,Cloneable {
    public String id = "0";//ID
    public String loginId="";//员工登录名
    public String name="";//员工名称
    public String mobile="";//手机
    public String email="";//邮箱
    public String coId="";//公司ID
    public String coName="";//公司名称
    public String created="";//创建时间--格式：yyyy-MM-dd HH:mm:ss
    public ArrayList<String> roles = new ArrayList<>();//角色s
    public String roleName;//角色名称
    public String password="";//密码
    public String isAllow;//是否允许
    public boolean showCostPrice;//成本价格是否显示?是真否假

    public boolean enabled;//是否启用
    public boolean showSalePrice;//售价是否显示
    public String isShowProductSupplier;//商品供应商—是否启用true否fasle
    public boolean isShowCusMobile;//客户手机 是否显示 true是  false否
    public boolean showOwnerOrder;//查看自己单据
    public boolean isSelected;//是否选中
    public boolean showProductSupplier;//商品供应商—是否显示
    public String isShowSalePrice;//售价是否启用true否fasle
    public boolean showCusMobile;//客户手机是否显示true否fasle

    /**
     * True only when id is exactly "0", its default, so an unsaved, freshly built model counts as
     * new; a null id gives false because equals is called on the literal.
     */
    public boolean isAddUser() {
        if ("0".equals(id)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public UserModel clone()  {
        UserModel tank;
        try {
            tank = (UserModel) super.clone();
            return tank;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
