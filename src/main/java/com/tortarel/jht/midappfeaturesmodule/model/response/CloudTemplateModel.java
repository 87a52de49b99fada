/*
 * Describes one cloud print template (id, name, style, type, paper size and format) as six string
 * fields that travel between Android components as a Parcel. Writing and both reading paths use
 * the same fixed order, so a field added later must be placed at the same position in all three.
 * Unlike SortByModel, this class does not implement Serializable.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description :云上模板
 */
public class CloudTemplateModel implements Parcelable {
    /**
     * All six fields start null; Parcel's writeString and readString carry null through unchanged,
     * so an unset field stays null after a round trip.
     */
    public String ptId;//模板id",
    public String name;//模板名称",
    public String tip;//模板样式",
    /**
     * templateType is a string, so comparisons against the listed type codes must use string
     * values rather than ints.
     */
    public String templateType;//模板类型 1，订单，2，商品，3，钱票，4，采购，5，加工，7，商品标签",
    /**
     * paperSize is a free-form string, and nothing in this class checks it against the listed
     * sizes.
     */
    public String paperSize;//云上模板尺寸，PS:A4（横） 210x297，A5（横） 210x148，B3（横） 250x353，B4（横） 353x500，B5（横） 500x176，160x100，210x100，210x140，210x93，210x210，100x60，76X130，78X160，76X127，80X50，85X80，150X60，100X150，80X100，210X140，210X50，50X30，60X40，35X22，35X23，36X29，40X15，40X20，40X22，40X23，41X25，45X30，63X40，35X20，36X18，41X18，45X25，45X45，50X25，50X35，50X50，135X70，135X80，70X35，80X50，203X178，152X89A4（横）：A4（横） 210x297，A5（横）：A5（横） 210x148，B4（横）:B4（横） 353x500，B5（横）：B5（横） 500x176，80_x：单页：80x105，电商发货面单：80x90，电商发货面单：80x100，电商发货面单：80x110，电商发货面单：80x115，电商发货面单：80x130，电商快递面单：80x150，电商面单：80x100，电商电子面单：80x180，包裹单：80x90，包裹单：80x100，包裹单：80x105，包裹单：80x110，包裹单：80x115，包裹单：80x120，包裹单：80x130，出入库单：80x130，发货单：80x120，采购单：80x140，发货单：80x150，发货单：80x160，电商面单：80x110，电商面单：80x190，电商面单：80x200，电商面单：80x210，电商快递面单：80x135，配货单：80x150，配货单：80x90，配货单：80x135，配货单：80x145，配货单：80x190，A6：A6（横） 148x45，80x30标签纸：80x30标签纸，100x60标签纸：100x60标签纸，100x80标签纸：100x80标签纸，100x100标签纸：100x100标签纸，120x60标签纸：120x60标签纸，140x60标签纸：140x60标签纸，70x35标签纸：70x35标签纸，30x51标签纸：30x51标签纸，40x10标签纸：40x10标签纸，40x20标签纸：40x20标签纸，40x22标签纸：40x22标签纸，40x25标签纸：40x25标签纸，41x18标签纸：41x18标签纸，45x25标签纸：45x25标签纸，45x30标签纸：45x30标签纸，50x10标签纸：50x10标签纸，50x20标签纸：50x20标签纸，50x25标签纸：50x25标签纸，50x30标签纸：50x30标签纸，50x35标签纸：50x35标签纸，50x50标签纸：50x50标签纸，60x40标签纸：60x40标签纸，70x25标签纸：70x25标签纸，76x130热敏纸：76x130热敏纸，76x76热敏纸：76x76热敏纸，76x127热敏纸：76x127热敏纸，80x50热敏纸：80x50热敏纸，80x80：80x80热敏纸，80x100热敏纸：80x100热敏纸，80x105热敏纸：80x105热敏纸，80x110热敏纸：80x110热敏纸，80x115热敏纸：80x115热敏纸，80x117热敏纸：80x117热敏纸，80x130热敏纸：80x130热敏纸，80x150热敏纸：80x150热敏纸，40x15：40x15标签纸，40x22：40x22标签纸，40x23：40x23标签纸，41x25：41x25标签纸，135x70标签纸：135x70标签纸，135x80标签纸：135x80标签纸，50x15：50x15标签纸，36x18：36x18标签纸，35x20：35x20标签纸，35x23：35x23标签纸，40x25：40x25标签纸，70x35热敏纸：70x35热敏纸，76X127热敏纸：76X127热敏纸，A7：148x45A7标签",
    //后台自定的模板格式（     100x100标签纸：     30x51：     32x17热敏纸：     50x20：     80x50热敏纸：     60x40：     70x25：     76X130热敏纸：     50x35：     A4（横）：     120x60标签纸：     50x50：     45x25：     A5（横）：     70x35热敏纸：     76X127热敏纸：     45x30：     150x60热敏纸：     210x100热敏纸：     203x178热敏纸：     140x140标签纸：     41x18：     A5：     30x20：     160x100热敏纸：     40x20：     80x80热敏纸：     A6（横）：     100x80：     80x110热敏纸：     70x50热敏纸：     100x150热敏纸：     30x22：     80x115热敏纸：     80x100标签纸：     80x120热敏纸：     70x30热敏纸：     78x160热敏纸：     60x40标签纸：     50x30标签纸：     50x10 ：     80x60热敏纸：     150x60标签纸：     210x100热敏纸：     80x130热敏纸：     35x22：     35x15：     76X76热敏纸：     177x130：     40x22：     80x50标签纸：     50x25：     100x100热敏纸：     40x40标签纸：     40x70标签纸：     B5（横）：     70x45标签纸：     100x100：     50x30：     40x20标签纸：     A6：     120x60热敏纸：     30x35热敏纸：     32x17标签纸：     140x210热敏纸：     76x76热敏纸：     80x105热敏纸：     76X150热敏纸：     210x140热敏纸：     40x22标签纸：     100x60：     60x45标签纸：     70x35标签纸：     A7标签：30x51标签纸：40x10标签纸：50x20标签纸：76X130热敏纸：70x35热敏纸：76X127热敏纸：140x50热敏纸：80x150热敏纸：100x160热敏纸：166x244热敏纸：50x10标签纸：40x15热敏纸：50x35标签纸：60x50标签纸：60x20热敏纸：80x70热敏纸：69x24热敏纸：105x70热敏纸：67x25热敏纸：30x20标签纸：100x60标签纸：160x100热敏纸：76x127热敏纸：100x20热敏纸：50x15标签纸：A6（横）：40x15标签纸：50x25标签纸：100x150热敏纸：40x22标签纸：176x100热敏纸：76X137热敏纸：50x300标签纸：100x100标签纸：50x30标签纸：A4（横）：127x190标签纸：65x25标签纸：100x70热敏纸：60x30标签纸：50x70热敏纸：42x15：80x100热敏纸：35x26：50x100热敏纸：210x148热敏纸：50x40标签纸：170x100热敏纸：76x50热敏纸：50x80标签纸：150x100热敏纸：30x40标签纸：60x40标签纸：90x50标签纸：160x120：89x130：76x127热敏纸：50x25热敏纸：A7标签纸：70x50热敏纸：60x70热敏纸：175x100热敏纸：170x140热敏纸：76x40热敏纸：70x35标签纸：30x20热敏纸：50x15热敏纸：50x40热敏纸：90x50热敏纸：65x25热敏纸：90x40热敏纸：40x20热敏纸：41x18标签纸：B5标签，35x20：32x18标签纸：177x130：35x21：35x13：50x60标签纸：69x21：50x70标签纸：76x50标签纸：50x100标签纸：A5（横）：90x40标签纸：60x35标签纸：35x26标签纸：69x24标签纸：210x97热敏纸：65x35标签纸：B4（横）：210x190热敏纸：110x200热敏纸：80x60标签纸：50x80热敏纸：27x15：60x50热敏纸：35x22标签纸：45x15标签纸：120x76热敏纸：76x127标签纸：40x12标签纸：140x60热敏纸：69x21标签纸：35x21标签纸：80x20标签纸：90x60标签纸：60x25标签纸：30x25标签纸：51x25标签纸：80x50标签纸：110x35标签纸：90x30：42x42标签纸：40x23：41x25标签纸：180x115热敏纸：110x80标签纸：35x15热敏纸：40x15热敏纸：50x60热敏纸：76X127标签纸：110x35热敏纸：40x12标签纸：76x137热敏纸：80x70标签纸：30x30标签纸：50x45标签纸：100x40标签纸：120x20标签纸：50x100热敏纸：140x60标签纸：41x25：35x12标签纸：69x21标签纸：98x50：90x60标签纸：59x40：35x15标签纸：35x30标签纸：70x70热敏纸：45x35标签纸：B5（横）：60x25热敏纸：60x30热敏纸：160x120标签纸：40x70热敏纸：150x90热敏纸：210x125热敏纸：35x12标签纸：59x40标签纸：40x15标签纸：72x28：95x63：63x28：50x35热敏纸：45x25热敏纸：63x72标签纸：43x21标签纸：165x120热敏纸：60x80热敏纸：B4（横）：38x17标签纸：38x28标签纸：90x40热敏纸：80x90热敏纸：B6（横）：80x30标签纸：45x30标签纸：41x21标签纸：120x60热敏纸：50x20热敏纸：36x29标签纸：80x20热敏纸：85x45标签纸：50x12标签纸：90x60热敏纸：70x30标签纸：140x70热敏纸：135x100热敏纸：45x15热敏纸：B6（横）：180x110热敏纸：43x18标签纸：120x50热敏纸：80x30热敏纸：70x20热敏纸：110x100热敏纸：50x45热敏纸：35x23标签纸：40x20标签纸：76x150热敏纸：120x120热敏纸：43x18热敏纸：130x80热敏纸 ）
    public String templateFormat;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (ptId, name, tip, templateType, paperSize, templateFormat) is the parcel
        // layout that the constructor and readFromParcel read back; swapping two writes would
        // silently swap those values on the other side.
        dest.writeString(this.ptId);
        dest.writeString(this.name);
        dest.writeString(this.tip);
        dest.writeString(this.templateType);
        dest.writeString(this.paperSize);
        dest.writeString(this.templateFormat);
    }

    public void readFromParcel(Parcel source) {
        // Overwrites every field of an existing instance from the parcel instead of building a new
        // one, in the same order that writeToParcel uses.
        this.ptId = source.readString();
        this.name = source.readString();
        this.tip = source.readString();
        this.templateType = source.readString();
        this.paperSize = source.readString();
        this.templateFormat = source.readString();
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one is declared explicitly for plain construction with every field null.
     */
    public CloudTemplateModel() {
    }

    /**
     * Protected, so code outside the package and its subclasses gets instances from a parcel
     * through CREATOR instead.
     */
    protected CloudTemplateModel(Parcel in) {
        this.ptId = in.readString();
        this.name = in.readString();
        this.tip = in.readString();
        this.templateType = in.readString();
        this.paperSize = in.readString();
        this.templateFormat = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name when unparceling; createFromParcel
     * delegates to the protected constructor, and newArray returns an array filled with null.
     */
    public static final Parcelable.Creator<CloudTemplateModel> CREATOR = new Parcelable.Creator<CloudTemplateModel>() {
        @Override
        public CloudTemplateModel createFromParcel(Parcel source) {
            return new CloudTemplateModel(source);
        }

        @Override
        public CloudTemplateModel[] newArray(int size) {
            return new CloudTemplateModel[size];
        }
    };
}
