/*
 * Holds one address record with contact details, owner id and flags, and offers a clone that
 * copies every field into a fresh instance.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer;

import java.io.Serializable;

public class AddressModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String lcId = "";
    public String lcName = "";
    public String mobile = "";
    public String phone = "";
    public String contact = "";
    public boolean isDefault;
    public String state = "";
    public String city = "";
    public String district = "";
    public String address = "";
    public String id = "";
    public String cusId = "";
    public String created;
    public boolean enabled = true;
    
    /**
     * Builds the copy by hand instead of calling super.clone(), so the class needs no Cloneable
     * marker; the fields are strings and booleans, and strings are immutable, so a field-by-field
     * copy does not depend on the source afterwards.
     */
    @Override
    public AddressModel clone() throws CloneNotSupportedException{
        AddressModel addressModel = null;
        try
        {
            addressModel = new AddressModel();
            addressModel.lcId = this.lcId;
            addressModel.lcName = this.lcName;
            addressModel.mobile = this.mobile;
            addressModel.phone = this.phone;
            addressModel.contact = this.contact;
            addressModel.isDefault = this.isDefault;
            addressModel.state = this.state;
            addressModel.city = this.city;
            addressModel.district = this.district;
            addressModel.address = this.address;
            addressModel.id = this.id;
            addressModel.cusId = this.cusId;
            addressModel.created = this.created;
            addressModel.enabled = this.enabled;
        }
        catch (Throwable e)
        {
        }
        // Null comes back only if construction or copying threw, since the catch swallows any
        // error.
        return addressModel;
    }
}
