/*
 * Describes one media entry in a Datum's substrates list, read by Gson from capitalised JSON keys.
 * The fields keep that capitalised spelling, so the constructor can assign them by bare name. The
 * setters, whose parameters share the field names, need this. No equals, hashCode or toString is
 * declared, so instances compare by identity and print as class name and hash; this also governs
 * how Datum compares and prints its substrates.
 */
package com.dranomex.weblogger.protocol.printos.responsemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Substrate {

    @SerializedName("Name")
    @Expose
    private String Name;
    /**
     * Double fields take integer or fractional JSON numbers, e.g. 120 becomes 120.0; a missing key
     * leaves null.
     */
    @SerializedName("Thickness")
    @Expose
    private Double Thickness;
    @SerializedName("Weight")
    @Expose
    private Double Weight;
    @SerializedName("Length")
    @Expose
    private Double Length;
    @SerializedName("Width")
    @Expose
    private Double Width;
    @SerializedName("Gloss")
    @Expose
    private String Gloss;
    /**
     * Kept as free text; Weight is not converted by this class.
     */
    @SerializedName("DefinedWeightUnit")
    @Expose
    private String DefinedWeightUnit;
    /**
     * Boolean wrappers stay null when the key is absent, so unboxing them to boolean throws
     * NullPointerException.
     */
    @SerializedName("MediaHasMfp")
    @Expose
    private Boolean MediaHasMfp;
    @SerializedName("CentrallyManaged")
    @Expose
    private Boolean CentrallyManaged;

    /**
     * No args constructor for use in serialization
     * 
     */
    public Substrate() {
    }

    public Substrate(String name, Double thickness, Double weight, Double length, Double width, String gloss, String definedWeightUnit, Boolean mediaHasMfp, Boolean centrallyManaged) {
        super();
        // The parameters are lower case and the fields capitalised, so the bare field name needs
        // no this prefix.
        Name = name;
        Thickness = thickness;
        Weight = weight;
        Length = length;
        Width = width;
        Gloss = gloss;
        DefinedWeightUnit = definedWeightUnit;
        MediaHasMfp = mediaHasMfp;
        CentrallyManaged = centrallyManaged;
    }

    /**
     * 
     * @return
     *     The Name
     */
    public String getName() {
        return Name;
    }

    /**
     * 
     * @param Name
     *     The Name
     */
    public void setName(String Name) {
        // The parameter shadows the field, so this is required; without it the assignment would
        // only change the parameter.
        this.Name = Name;
    }

    /**
     * 
     * @return
     *     The Thickness
     */
    public Double getThickness() {
        return Thickness;
    }

    /**
     * 
     * @param Thickness
     *     The Thickness
     */
    public void setThickness(Double Thickness) {
        this.Thickness = Thickness;
    }

    /**
     * 
     * @return
     *     The Weight
     */
    public Double getWeight() {
        return Weight;
    }

    /**
     * 
     * @param Weight
     *     The Weight
     */
    public void setWeight(Double Weight) {
        this.Weight = Weight;
    }

    /**
     * 
     * @return
     *     The Length
     */
    public Double getLength() {
        return Length;
    }

    /**
     * 
     * @param Length
     *     The Length
     */
    public void setLength(Double Length) {
        this.Length = Length;
    }

    /**
     * 
     * @return
     *     The Width
     */
    public Double getWidth() {
        return Width;
    }

    /**
     * 
     * @param Width
     *     The Width
     */
    public void setWidth(Double Width) {
        this.Width = Width;
    }

    /**
     * 
     * @return
     *     The Gloss
     */
    public String getGloss() {
        return Gloss;
    }

    /**
     * 
     * @param Gloss
     *     The Gloss
     */
    public void setGloss(String Gloss) {
        this.Gloss = Gloss;
    }

    /**
     * 
     * @return
     *     The DefinedWeightUnit
     */
    public String getDefinedWeightUnit() {
        return DefinedWeightUnit;
    }

    /**
     * 
     * @param DefinedWeightUnit
     *     The DefinedWeightUnit
     */
    public void setDefinedWeightUnit(String DefinedWeightUnit) {
        this.DefinedWeightUnit = DefinedWeightUnit;
    }

    /**
     * 
     * @return
     *     The MediaHasMfp
     */
    public Boolean getMediaHasMfp() {
        // Returns null rather than false when the reply omitted the key.
        return MediaHasMfp;
    }

    /**
     * 
     * @param MediaHasMfp
     *     The MediaHasMfp
     */
    public void setMediaHasMfp(Boolean MediaHasMfp) {
        this.MediaHasMfp = MediaHasMfp;
    }

    /**
     * 
     * @return
     *     The CentrallyManaged
     */
    public Boolean getCentrallyManaged() {
        return CentrallyManaged;
    }

    /**
     * 
     * @param CentrallyManaged
     *     The CentrallyManaged
     */
    public void setCentrallyManaged(Boolean CentrallyManaged) {
        this.CentrallyManaged = CentrallyManaged;
    }

}
