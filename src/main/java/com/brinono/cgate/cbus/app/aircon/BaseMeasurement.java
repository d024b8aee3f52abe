/*
 * Holds the state of one zone measurement and publishes it as named parameters. Each property
 * pairs a parameter object with a plain value field, and the parameter's start hook copies the
 * field into the parameter's value. Code that updates a measurement therefore writes the *Value
 * fields, and the parameters pick them up when started. The constructor builds and registers all
 * fifteen parameters in turn, then names the object under its zone.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.BooleanParameter;
import unnamed.CBusObject2;
import unnamed.IntegerParameter;
import unnamed.ParameterMethod;

public class BaseMeasurement extends CBusObject2
{
    public BaseMeasurement(String s, AirconZone zone)
    {
        // Plant mode is bounded by the application's bit index range, not by the raw level range
        // used by the level properties below.
        plantModeProperty = new IntegerParameter("PlantMode", "Mode of Operation", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    plantModeProperty.value = plantModeValue;
                }
            }, 0, CBusAirConditioningApplication.minBitIndex, CBusAirConditioningApplication.maxBitIndex);
        parameters.addParameter(plantModeProperty);
        // The level parameters here all share the bounds minLevelRaw to maxLevelRaw.
        setLevelProperty = new IntegerParameter("SetLevel", "Set Operating Level", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    setLevelProperty.value = setLevelValue;
                }
            }, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);
        parameters.addParameter(setLevelProperty);
        setbackLevelProperty = new IntegerParameter("SetbackLevel", "Allowable variation from Set Level", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    setbackLevelProperty.value = setbackLevelValue;
                }
            }, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);
        parameters.addParameter(setbackLevelProperty);
        // plantTypeMin and plantTypeMax are static and set during class initialisation, so they
        // exist before any constructor reads them. Every measurement instance shares these bounds.
        plantTypeProperty = new IntegerParameter("PlantType", "Type of Plant", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    plantTypeProperty.value = plantTypeValue;
                }
            }, 0, plantTypeMin, plantTypeMax);
        parameters.addParameter(plantTypeProperty);
        // The boolean properties take no range. Their value fields are plain booleans that stay
        // false until other code sets them.
        useRawLevelProperty = new BooleanParameter("UseRawLevel", "Level is a raw value", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    useRawLevelProperty.value = useRawLevelValue;
                }
            }, false);
        parameters.addParameter(useRawLevelProperty);
        setbackEnabledProperty = new BooleanParameter("SetbackEnabled", "Setback Level is enabled", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    setbackEnabledProperty.value = setbackEnabledValue;
                }
            }, false);
        parameters.addParameter(setbackEnabledProperty);
        guardEnabledProperty = new BooleanParameter("GuardEnabled", "Guard Levels are enabled", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    guardEnabledProperty.value = guardEnabledValue;
                }
            }, false);
        parameters.addParameter(guardEnabledProperty);
        useAuxiliaryProperty = new BooleanParameter("UseAuxiliary", "Auxiliary Level used", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    useAuxiliaryProperty.value = useAuxiliaryValue;
                }
            }, false);
        parameters.addParameter(useAuxiliaryProperty);
        // Guard limits are built after the field initialisers have run, so guardLevelMaxValue and
        // guardLevelMinValue already hold the raw maximum and minimum. A new measurement therefore
        // reports guards spanning the full range, while every other level reports 0.
        guardLevelMaxProperty = new IntegerParameter("GuardLevelMax", "Maximum Allowable Level", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    guardLevelMaxProperty.value = guardLevelMaxValue;
                }
            }, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);
        parameters.addParameter(guardLevelMaxProperty);
        guardLevelMinProperty = new IntegerParameter("GuardLevelMin", "Minimum Allowable Level", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    guardLevelMinProperty.value = guardLevelMinValue;
                }
            }, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);
        parameters.addParameter(guardLevelMinProperty);
        outputLevelProperty = new IntegerParameter("OutputLevel", "OutputLevel Required for Zone", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    outputLevelProperty.value = outputLevelValue;
                }
            }, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);
        parameters.addParameter(outputLevelProperty);
        auxiliaryLevelProperty = new IntegerParameter("AuxiliaryLevel", "Auxiliary Level used by some Plant Types", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    auxiliaryLevelProperty.value = auxiliaryLevelValue;
                }
            }, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);
        parameters.addParameter(auxiliaryLevelProperty);
        currentLevelProperty = new IntegerParameter("CurrentLevel", "CurrentLevel in the Zone", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    currentLevelProperty.value = currentLevelValue;
                }
            }, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);
        parameters.addParameter(currentLevelProperty);
        // Status and error codes use their own static bounds of 0 to 255 instead of the level
        // range.
        plantStatusProperty = new IntegerParameter("PlantStatus", "Information on the Plant System Function", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    plantStatusProperty.value = plantStatusValue;
                }
            }, 0, plantStatusMin, plantStatusMax);
        parameters.addParameter(plantStatusProperty);
        plantErrorProperty = new IntegerParameter("PlantError", "Code representing the highest severity error", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    plantErrorProperty.value = plantErrorValue;
                }
            }, 0, plantErrorMin, plantErrorMax);
        parameters.addParameter(plantErrorProperty);

        // Naming comes last, once every parameter is registered. s is the short name passed by
        // AirconZone, "T" or "H", which AirconZone.resolveAddress also uses to pick the
        // measurement.
        settings.setNameWithParent(s, zone, false);
    }


    /**
     * Read by the PlantMode start hook; assigning the field is how a new mode becomes visible
     * through the parameter.
     */
    public IntegerParameter plantModeProperty;
    public int plantModeValue;

    public IntegerParameter setLevelProperty;
    public int setLevelValue;

    public IntegerParameter setbackLevelProperty;
    public int setbackLevelValue;

    public IntegerParameter plantTypeProperty;
    /**
     * Read when each measurement's plantTypeProperty is constructed.
     */
    public static int plantTypeMin = 0;
    public static int plantTypeMax = 255;
    public int plantTypeValue;

    public BooleanParameter useRawLevelProperty;
    public boolean useRawLevelValue;

    public BooleanParameter setbackEnabledProperty;
    public boolean setbackEnabledValue;

    public BooleanParameter guardEnabledProperty;
    public boolean guardEnabledValue;

    public BooleanParameter useAuxiliaryProperty;
    public boolean useAuxiliaryValue;

    public IntegerParameter guardLevelMaxProperty;
    /**
     * These defaults set the initial guard window to the whole raw range, so no level falls
     * outside it until the limits are narrowed.
     */
    public int guardLevelMaxValue = CBusAirConditioningApplication.maxLevelRaw;

    public IntegerParameter guardLevelMinProperty;
    public int guardLevelMinValue = CBusAirConditioningApplication.minLevelRaw;

    public IntegerParameter outputLevelProperty;
    public int outputLevelValue;

    public IntegerParameter auxiliaryLevelProperty;
    public int auxiliaryLevelValue;

    /**
     * Nothing in this class writes currentLevelValue, so it reads 0 until other code assigns a
     * measured level.
     */
    public IntegerParameter currentLevelProperty;
    public int currentLevelValue;

    public IntegerParameter plantStatusProperty;
    /**
     * Static bounds read when plantStatusProperty is built; all instances share them.
     */
    public static int plantStatusMin = 0;
    public static int plantStatusMax = 255;
    public int plantStatusValue;

    public IntegerParameter plantErrorProperty;
    /**
     * Static bounds read when plantErrorProperty is built, shared like the status bounds above.
     */
    public static int plantErrorMin = 0;
    public static int plantErrorMax = 255;
    public int plantErrorValue;
}
