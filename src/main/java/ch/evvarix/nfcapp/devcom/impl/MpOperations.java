/*
 * Defines each MP operation this code uses as a shared constant, built once with a symbolic name,
 * a one-byte opcode and, where set, request and response parameter ranges. Some constants reuse
 * one opcode and symbolic name and differ only in their response range, giving separate
 * descriptors for the same command.
 */
package ch.evvarix.nfcapp.devcom.impl;

public final class MpOperations {

    /**
     * Sets only a request range and no response range, as do LOGOUT (which sets neither) and all
     * the set and poke operations except SET_NEXT_BLOCK.
     */
    public static final MpOperation LOGIN = new MpOperation.Builder().symbolicName("MP_Login").opCode((byte) 78).requestParameterRange(0, 4).build();

    public static final MpOperation LOGOUT = new MpOperation.Builder().symbolicName("MP_Logout").opCode((byte) 60).build();

    public static final MpOperation GET_DATA = new MpOperation.Builder().symbolicName("MP_Get_Data").opCode((byte) 111).requestParameterRange(0, 2).responseParameterRange(0, 4).build();

    public static final MpOperation GET_NEXT_BLOCK = new MpOperation.Builder().symbolicName("MP_Get_NextBlock").opCode((byte) 113).requestParameterRange(0, 1).responseParameterRange(0, 7).build();

    public static final MpOperation GET_SERIES_NO = new MpOperation.Builder().symbolicName("MP_Get_SeriesNo").opCode((byte) 50).responseParameterRange(0, 7).build();

    public static final MpOperation GET_MP_ADDRESS = new MpOperation.Builder().symbolicName("MP_Get_MP_Address").opCode((byte) 13).responseParameterRange(0, 1).build();

    /**
     * Same opcode and symbolic name as GET_V_RELATIVE below; the only difference is the first
     * response-range argument, 2 here instead of 0.
     */
    public static final MpOperation GET_V_RELATIVE_OFFSET_2 = new MpOperation.Builder().symbolicName("MP_Get_VRelative").opCode((byte) 57).responseParameterRange(2, 2).build();

    public static final MpOperation GET_V_RELATIVE = new MpOperation.Builder().symbolicName("MP_Get_VRelative").opCode((byte) 57).responseParameterRange(0, 2).build();

    public static final MpOperation GET_RELATIVE = new MpOperation.Builder().symbolicName("MP_Get_Relative").opCode((byte) 41).responseParameterRange(0, 2).build();

    public static final MpOperation GET_STRESS = new MpOperation.Builder().symbolicName("MP_Get_Stress").opCode((byte) 11).responseParameterRange(0, 2).build();

    /**
     * Matches GET_STRESS except that the first response-range argument is 2 instead of 0.
     */
    public static final MpOperation GET_STRESS_OFFSET_2 = new MpOperation.Builder().symbolicName("MP_Get_Stress").opCode((byte) 11).responseParameterRange(2, 2).build();

    /**
     * The only operation with a fixed paramTemplate, the single byte 2, instead of a request
     * range.
     */
    public static final MpOperation GET_FIRMWARE = new MpOperation.Builder().symbolicName("Mp_Get_Firmware").opCode((byte) 82).paramTemplate(new byte[]{2}).responseParameterRange(0, 5).build();

    /**
     * One of three GET_V_SETTINGS descriptors sharing opcode 30; they differ only in the first
     * response-range argument: 0 here, 4 and 2 below.
     */
    public static final MpOperation GET_V_SETTINGS = new MpOperation.Builder().symbolicName("MP_Get_VSettings").opCode((byte) 30).responseParameterRange(0, 2).build();

    public static final MpOperation GET_V_SETTINGS_OFFSET_4 = new MpOperation.Builder().symbolicName("MP_Get_VSettings").opCode((byte) 30).responseParameterRange(4, 2).build();

    public static final MpOperation GET_V_SETTINGS_OFFSET_2 = new MpOperation.Builder().symbolicName("MP_Get_VSettings").opCode((byte) 30).responseParameterRange(2, 2).build();

    /**
     * Has the same request range as POKE_1, and additionally a response range.
     */
    public static final MpOperation PEEK = new MpOperation.Builder().symbolicName("MP_Peek").opCode((byte) 1).requestParameterRange(0, 3).responseParameterRange(0, 7).build();

    public static final MpOperation SET_MP_ADDRESS = new MpOperation.Builder().symbolicName("MP_Set_MP_Address").opCode((byte) 38).requestParameterRange(0, 1).build();

    public static final MpOperation SET_RELATIVE = new MpOperation.Builder().symbolicName("MP_Set_Relative").opCode((byte) 37).requestParameterRange(0, 2).build();

    public static final MpOperation SET_DATA = new MpOperation.Builder().symbolicName("MP_Set_Data").opCode((byte) 110).requestParameterRange(0, 6).build();

    /**
     * The only set operation with a response range, and that range matches its request range.
     */
    public static final MpOperation SET_NEXT_BLOCK = new MpOperation.Builder().symbolicName("MP_Set_NextBlock").opCode((byte) 112).requestParameterRange(0, 6).responseParameterRange(0, 6).build();

    public static final MpOperation POKE_1 = new MpOperation.Builder().symbolicName("MP_Poke_1").opCode((byte) 2).requestParameterRange(0, 3).build();
}
