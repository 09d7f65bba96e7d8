/*
 * Builds the byte frames that this client writes to a socket: each starts with 0x29 0x29, then a
 * command byte and a two-byte length, and ends with an XOR checksum byte followed by 0x0D.
 * makeHeart and makeLoginServer fill fixed-size frames, and makeLoginGPSPkg packs a hex mobile
 * string and GB2312 credentials into tagged fields. The other public methods share one 0xFF
 * layout: a distinct code at index 8, terminal number and password read from StringResource at
 * indexes 13-53, and a UTF-8 payload from index 53. Every call fills a fresh array, and in each
 * builder getXorValue runs only after every byte ahead of the checksum slot is written.
 */
package mc.obd.socket;

import java.io.UnsupportedEncodingException;

import mc.obd.resource.StringResource;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;

public class MakePackage {

    /**
     * Log tag passed to every LogSwitch.e call in this class.
     */
    protected final String TAG = "MakePackage";

    public MakePackage() {
        super();
    }

//组装心跳报文
    public byte[] makeHeart() {
        // Fixed 29-byte heartbeat: 21 fixed header bytes, six clock bytes, the checksum and the
        // terminator.
        byte[] resultArray = new byte[29];

        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xAB;

        resultArray[3] = 0x00;

        // The length field is the frame size minus the five leading bytes (two 0x29, command, two
        // length bytes), with checksum and 0x0D counted: 29 - 5 = 24 = 0x18.
        resultArray[4] = 0x18;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x00;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x01;
        resultArray[12] = 0x01;

        resultArray[13] = 0x00;
        resultArray[14] = 0x01;
        resultArray[15] = 0x00;
        resultArray[16] = 0x01;
        resultArray[17] = 0x00;
        resultArray[18] = 0x00;

        resultArray[19] = 0x00;

        resultArray[20] = 0x06;

        // Whatever DateManager returns is taken as six bytes, copied as-is into indexes 21-26.
        byte[] date = dateAndTimeToByte();
        resultArray[21] = date[0];
        resultArray[22] = date[1];
        resultArray[23] = date[2];
        resultArray[24] = date[3];
        resultArray[25] = date[4];
        resultArray[26] = date[5];

        // count 27 XORs indexes 0..26, so the checksum covers every byte before it, the clock
        // bytes included.
        resultArray[27] = getXorValue(resultArray, 0, resultArray.length - 2);

        // 0x0D closes every frame built here.
        resultArray[28] = 0x0D;

        return resultArray;
    }

    //组装登陆报文
    public byte[] makeLoginServer(String user, String pwd) {
        // 55-byte login frame; 0x32 at index 4 is 55 - 5 = 50, per the same length rule as the
        // heartbeat.
        byte[] resultArray = new byte[55];

        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        resultArray[3] = 0x00;

        resultArray[4] = 0x32;
        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        // In the 0xFF frames, index 8 is the only byte of 5..12 that varies: 0x01 here, and 0x02
        // to 0x0A in the builders below.
        resultArray[8] = 0x01;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            // Index 13 takes the full encoded length, cast to a byte, while the loop copies at
            // most 20 bytes starting at index 14.
            byte[] userByte = user.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {

        }

        try {
            byte[] pwdByte = pwd.getBytes("UTF-8");
            // The password length goes to index 33 after the user loop has run, and its bytes
            // start at 34, at most 20 of them.
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e1) {

        }

        // XOR of indexes 0..52, stored just before the terminator.
        resultArray[53] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[54] = 0x0D;

        return resultArray;
    }

    /**
     * Frame with code 0x02 at index 8 and the UTF-8 version string as payload. Credentials come
     * from StringResource, not from arguments.
     */
    public byte[] makeImagePkg(String version) {

        // If encoding fails, the empty default keeps the build going, and a 55-byte frame with no
        // payload results.
        byte[] msgContent = new byte[]{};
        try {
            msgContent = version.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeImagePkg", "", e1);
        }

        // 53 bytes of header and credentials, the payload, then checksum and terminator: a 3-byte
        // payload gives 58 bytes.
        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        // Both length bytes stay zero until the final size is known; they are rewritten just
        // before the checksum.
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x02;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            // StringResource.terminalNumber is read on every call, so a change to it shows up in
            // the next frame built.
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeImagePkg", "", e1);
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeImagePkg", "", e);
        }

        // The payload is copied from index 53, right after the 20-byte password area.
        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        resultArray[3] = (byte) 0;// 长度高字节
        // The cast keeps the low eight bits of size minus five, and index 3 stays zero: a 3-byte
        // payload gives 58 - 5 = 53 = 0x35.
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        // The checksum covers indexes 0 to length-3 and sits at length-2, so it is computed after
        // the length bytes are final.
        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Same layout as makeImagePkg, but with code 0x03 and the date string as payload.
     */
    public byte[] makeHistoryPathPkg(String date) {

        byte[] msgContent = new byte[]{};
        try {
            // A null date throws NullPointerException out of this method, since only
            // UnsupportedEncodingException is caught.
            msgContent = date.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeHistoryPathPkg", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x03;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeHistoryPathPkg", "", e1);
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeHistoryPathPkg", "", e);
        }

        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        resultArray[3] = (byte) 0;// 长度高字节
        // Example: a 10-byte date string gives a 65-byte frame and 60 (0x3C) at index 4.
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Code 0x05 frame carrying the date string. It differs from its siblings in that a failure
     * while copying the terminal number returns null.
     */
    public byte[] makeMileFuel(String date) {

        byte[] msgContent = new byte[]{};
        try {
            msgContent = date.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeMileFuel", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;


        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x05;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (Exception e1) {
            // Any exception in the terminal-number block ends the build with null, a null
            // terminalNumber included. A failure in the password block below is only logged.
            LogSwitch.e(TAG, "makeMileFuel", "", e1);
            return null;
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeMileFuel", "", e);
        }

        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        resultArray[3] = (byte) 0;// 长度高字节
        // Only the low byte is set here; index 3 holds zero whatever the size.
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Code 0x06 frame with the date string as payload; encoding errors are logged and the frame is
     * still returned.
     */
    public byte[] makeAlarmNotes(String date) {
        byte[] msgContent = new byte[]{};
        try {
            msgContent = date.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeAlarmNotes", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x06;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeAlarmNotes", "", e1);
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeAlarmNotes", "", e);
        }

        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        resultArray[3] = (byte) 0;// 长度高字节
        // Example: a 20-byte payload gives a 75-byte frame and 70 (0x46) at index 4.
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Code 0x07 frame with the date string as payload, built the same way as makeAlarmNotes.
     */
    public byte[] makeUpkeepNotes(String date) {
        byte[] msgContent = new byte[]{};
        try {
            msgContent = date.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeUpkeepNotes", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x07;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeUpkeepNotes", "", e1);
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeUpkeepNotes", "", e);
        }

        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        resultArray[3] = (byte) 0;// 长度高字节
        // The checksum below reads this byte, so the length must be set before it.
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Code 0x09 frame with free text as payload. Either credential block failing returns null, and
     * the length is written as two bytes.
     */
    public byte[] makeMessage(String content) {
        byte[] msgContent = new byte[]{};
        try {
            msgContent = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeMessage", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x09;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (Exception e1) {
            LogSwitch.e(TAG, "makeMessage", "", e1);
            // Callers must handle a null return, whether the terminal number or the password fails
            // to encode or copy.
            return null;
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (Exception e) {
            LogSwitch.e(TAG, "makeMessage", "", e);
            return null;
        }

        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        // The high byte takes bits 8-15 of size minus five: 300 payload bytes give 355 - 5 = 350,
        // stored as 0x01 then 0x5E.
        resultArray[3] = (byte) ((resultArray.length - 5) >> 8);// 长度高字节
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Code 0x0A counterpart of makeMessage. It also writes a two-byte length, but encoding
     * failures are only logged and never return null.
     */
    public byte[] makeMessageReturn(String content) {

        byte[] msgContent = new byte[]{};
        try {
            msgContent = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeMessageReturn", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x0A;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeMessageReturn", "", e1);
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeMessageReturn", "", e);
        }

        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        // Same two-byte split as makeMessage: a 10-byte payload gives 0x00 then 0x3C.
        resultArray[3] = (byte) ((resultArray.length - 5) >> 8);// 长度高字节
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Code 0x04 frame with the date string as payload; only the low length byte is filled.
     */
    public byte[] makeDriveNotes(String date) {

        byte[] msgContent = new byte[]{};
        try {
            msgContent = date.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeDriveNotes", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x04;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeDriveNotes", "", e1);
        }

        try {
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeDriveNotes", "", e);
        }

        for (int i = 0; i < msgContent.length; i++) {
            resultArray[53 + i] = msgContent[i];
        }

        resultArray[3] = (byte) 0;// 长度高字节
        // Example: an empty date string gives a 55-byte frame and 50 (0x32) here, the same value
        // the login frame hard-codes.
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Code 0x08 frame. The new password goes in the payload from index 53, while indexes 33-53
     * still carry StringResource.pwd.
     */
    public byte[] makeChangePwd(String newPwd) {

        byte[] msgContent = new byte[]{};
        try {
            msgContent = newPwd.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeChangePwd", "", e1);
        }

        byte[] resultArray = new byte[msgContent.length + 55];

        //组包前准备
        resultArray[0] = 0x29;
        resultArray[1] = 0x29;
        resultArray[2] = (byte) 0xFF;

        //预留一个字节长度
        resultArray[3] = 0x00;
        resultArray[4] = 0x00;

        resultArray[5] = 0x00;
        resultArray[6] = 0x00;
        resultArray[7] = 0x00;
        resultArray[8] = 0x08;
        resultArray[9] = 0x00;

        resultArray[10] = 0x01;
        resultArray[11] = 0x00;
        resultArray[12] = 0x01;

        try {
            byte[] userByte = StringResource.terminalNumber.getBytes("UTF-8");
            resultArray[13] = (byte) userByte.length;

            int userMaxLen = 20;
            for (int i = 0; i < userMaxLen && i < userByte.length; i++) {
                resultArray[14 + i] = userByte[i];
            }
        } catch (UnsupportedEncodingException e1) {
            LogSwitch.e(TAG, "makeChangePwd", "", e1);
        }

        try {
            // The stored StringResource.pwd is sent here, not newPwd; newPwd only fills the
            // payload.
            byte[] pwdByte = StringResource.pwd.getBytes("UTF-8");
            resultArray[33] = (byte) pwdByte.length;

            int pwdMaxLen = 20;

            for (int i = 0; i < pwdMaxLen && i < pwdByte.length; i++) {
                resultArray[34 + i] = pwdByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeChangePwd", "", e);
        }

        for (int i = 0; i < msgContent.length; i++) {
            // With an empty newPwd, the checksum lands right at index 53.
            resultArray[53 + i] = msgContent[i];
        }

        resultArray[3] = (byte) 0;// 长度高字节
        resultArray[4] = (byte) (resultArray.length - 5);// 长度低字节

        resultArray[resultArray.length - 2] = getXorValue(resultArray, 0, resultArray.length - 2);

        resultArray[resultArray.length - 1] = 0x0D;

        return resultArray;
    }

    /**
     * Converts DateManager's int array to bytes in a fixed six-byte buffer for makeHeart.
     */
    private byte[] dateAndTimeToByte() {
        byte[] result = new byte[6];

        DateManager dm = new DateManager();

        int[] date = dm.getArrayDateAndTimeSpecial();

        for (int i = 0; i < date.length; i++) {
            // Each int is cast to a byte, so only its low eight bits survive. An array with more
            // than six entries throws ArrayIndexOutOfBoundsException, and one with fewer leaves
            // trailing zeros.
            result[i] = (byte) date[i];
        }

        return result;
    }

    /**
     * Frame with command 0xA0: a six-byte mobile field, then the name and password, each as a
     * tagged field (0, tag, 0, length, bytes) in GB2312. The 100-byte scratch buffer is trimmed to
     * the real size at the end.
     */
    public byte[] makeLoginGPSPkg(String userName, String userPwd, String mobile) {
        // Final size is 30 plus the GB2312 byte lengths of name and password, so these two
        // together must not exceed 70 bytes; larger input throws ArrayIndexOutOfBoundsException,
        // which is not caught.
        byte[] tempArray = new byte[100];
        int currentIndex;

        tempArray[0] = 0x29;
        tempArray[1] = 0x29;
        tempArray[2] = (byte) 0xA0;

        tempArray[3] = 0;

        tempArray[4] = 0;//数据区长度
        tempArray[5] = 0;
        tempArray[6] = 0;
        tempArray[7] = 0;
        tempArray[8] = 0;

        tempArray[9] = 3;
        tempArray[10] = 0;
        tempArray[11] = 0;
        tempArray[12] = 0;

        // The mobile field is always six bytes.
        tempArray[13] = 6;//手机号长度

        // mobile must hold at least 12 hex digits: "123456789012" gives 0x12 0x34 0x56 0x78 0x90
        // 0x12. Non-hex text throws NumberFormatException, and a shorter string throws
        // StringIndexOutOfBoundsException.
        tempArray[14] = (byte) Integer.parseInt(mobile.substring(0, 2), 16);
        tempArray[15] = (byte) Integer.parseInt(mobile.substring(2, 4), 16);
        tempArray[16] = (byte) Integer.parseInt(mobile.substring(4, 6), 16);
        tempArray[17] = (byte) Integer.parseInt(mobile.substring(6, 8), 16);
        tempArray[18] = (byte) Integer.parseInt(mobile.substring(8, 10), 16);
        tempArray[19] = (byte) Integer.parseInt(mobile.substring(10, 12), 16);

        // currentIndex points at the last byte written so far, the final mobile byte.
        currentIndex = 19;

        try {
            // Name field, tag 1: indexes 20-22 hold 0, 1, 0 and index 23 the name length, with the
            // name from index 24.
            byte[] tempName = userName.getBytes("GB2312");
            tempArray[20] = 0;
            tempArray[21] = 1;
            tempArray[22] = 0;
            tempArray[23] = (byte) tempName.length;
            for (int i = 0; i < tempName.length; i++) {
                tempArray[24 + i] = tempName[i];
            }
            // Example: a 2-byte name sits at 24-25, and currentIndex becomes 19 + 4 + 2 = 25,
            // again the last byte written.
            currentIndex += 4 + tempName.length;
            byte[] tempPwd = userPwd.getBytes("GB2312");
            tempArray[currentIndex + 1] = 0;
            tempArray[currentIndex + 2] = 2;
            tempArray[currentIndex + 3] = 0;
            tempArray[currentIndex + 4] = (byte) tempPwd.length;
            // Past the password's four tag bytes (0, 2, 0, length), currentIndex now points at the
            // first password byte: 30 in the example.
            currentIndex += 5;
            for (int i = 0; i < tempPwd.length; i++) {
                tempArray[currentIndex + i] = tempPwd[i];
            }
            // currentIndex becomes the next free slot: a 3-byte password at 30-32 leaves it at 33,
            // where the checksum goes.
            currentIndex += tempPwd.length;
        } catch (UnsupportedEncodingException e) {
            LogSwitch.e(TAG, "makeLoginGPSPkg", "不支持的编码", e);
            return null;
        }

        tempArray[3] = 0;
        // Frame size is currentIndex + 2, so this is that size minus five: in the example, 33 - 5
        // + 2 = 30 for a 35-byte frame.
        tempArray[4] = (byte) (currentIndex - 5 + 2);//数据长度
        // XORs indexes 0..currentIndex-1, after both length bytes are final.
        tempArray[currentIndex] = getXorValue(tempArray, 0, currentIndex);
        tempArray[currentIndex + 1] = 0x0D;

        // Only the used prefix is returned, checksum and terminator included: 35 bytes in the
        // example.
        byte[] bs = new byte[currentIndex + 2];
        System.arraycopy(tempArray, 0, bs, 0, currentIndex + 2);

        // The finished frame goes to FormaterByte.toString with a label, and its return value is
        // not used.
        new FormaterByte().toString("登录包", bs);

        return bs;
    }

    /**
     * Returns the XOR of buff[offset] through buff[offset + count - 1]. It needs count of at least
     * 1 and offset inside the array, since buff[offset] is read unconditionally.
     */
    private byte getXorValue(byte[] buff, int offset, int count) {
        // The first byte seeds the result, so the loop starts at 1. For every frame here the two
        // leading 0x29 bytes cancel: 0x29 ^ 0x29 ^ 0xAB = 0xAB.
        int xorValue = buff[offset] & 0xff;

        // The & 0xff masks stop sign extension of negative bytes. The result fits in eight bits
        // either way, and the final cast back to byte keeps it.
        for (int i = 1; i < count; i++) {
            xorValue ^= (buff[offset + i] & 0xff);
        }

        return (byte) (xorValue & 0xff);
    }
}
