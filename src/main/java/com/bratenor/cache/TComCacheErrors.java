/*
 * Error codes for community cache operations, each bound to a fixed integer. CCE_NONE is 0, and
 * failures run down one by one from -1 to -52. FromEnumToInt gives a constant's integer and
 * FromIntToEnum maps the integer back. Because the conversion goes through these numbers and not
 * through declaration order, any code that stores or passes the integer depends on the numbers
 * staying unchanged.
 */
package com.bratenor.cache;

import com.bratenor.xcpt.WfException;

public enum TComCacheErrors {
	//! No errrors
    CCE_NONE(0),

    //! File was not found.
    CCE_NOT_FOUND(-1),

    //! Unknown error.
    CCE_GENERAL(-2),

    //! Operation was cancelled
    CCE_CANCEL(-3),


    //! Failed to allocate memory
    CCE_NO_MEMORY(-4),


    //! Requested operation is not supported or was not recognised
    CCE_NOT_SUPPORTED(-5),

    //! Argument was out of range
    CCE_ARGUMENT(-6),


    //! Total loss of precision
    CCE_TOTAL_LOSS_OF_PRECISION(-7),

    //! operation attempted on an invalid handle
    CCE_BAD_HANDLE(-8),

    //! Read or write has overflowed 31 bit range.
    CCE_OVERFLOW(-9),

    //! Read or write has underflowed 31 bit range.
    CCE_UNDERFLOW(-10),


    //! The file could not be created because a file with the same name already exists.
    CCE_ALREADY_EXISTS(-11),

    //! A directory in the file's path was not found
    CCE_PATH_NOT_FOUND(-12),

    //! Marker to detect if the server has died.
    CCE_DIED(-13),

    //! The file is in use.
    CCE_IN_USE(-14),

    CCE_SERVER_TERMINATED(-15),

    //! Server is already servicing an outstanding request.
    CCE_SERVER_BUSY(-16),

    CCE_COMPLETION(-17),

    //! Device is not ready
    CCE_NOT_READY(-18),

    //! General Failure - A device attached to the system is nor functioning.
    CCE_UNKNOWN(-19),


    //! File system is corrupt
    CCE_CORRUPT(-20),

    //! Access to the file was denied.
    CCE_ACCESS_DENIED(-21),

    CCE_LOCKED(-22),

    //! Write related error writing data to a device attached to the system.
    CCE_WRITE(-23),

    //! Device is dismounted. No disk is present in drive.
    CCE_DISMOUNTED(-24),

    //! End of file.
    CCE_EOF(-25),

    //! Disk Full.
    CCE_DISK_FULL(-26),


    //! Bad ROM Driver.
    CCE_BAD_DRIVER(-27),

    //! Bad device name.
    CCE_BAD_NAME(-28),
    
////////////////////////////////
////////////// COMMS /////////////////////////
////////////////////////////////
    
    
    //! communicationd line failure
    CCE_COMMS_LINE_FAIL(-29),

    //! communication frame failure
    CCE_COMMS_FRAME(-30),

    //! Communications data overrun.
    CCE_COMMS_OVERRUN(-31),

    //! Bad parity detected on serial communication line.
    CCE_COMMS_PARITY(-32),

  
    //! An operation failed due to a timeout.
    CCE_TIMEDOUT(-33),


////////////////////////////////
////////////// CSY /////////////////////////
////////////////////////////////

    //! Failed to connect to port
    CCE_COULD_NOT_CONNECT(-34),

    //! Failed to disconnect from port
    CCE_COULD_NOT_DISCONNECT(-35),

    //! Disconnection pending - called when freeing a port when a disconnection is already pending
    CCE_DISCONNECTED(-36),

////////////////////////////////
////////////// DLL /////////////////////////
////////////////////////////////

    CCE_BAD_LIBRARY_ENTRY_POINT(-37),

////////////////////////////////
////////////// EPOC  /////////////////////////
////////////////////////////////

    //! Exception descriptor is bad, is probably an invalid descriptor or already been Reset();
    CCE_BAD_DESCRIPTOR(-38),

    //! Aborted due to exception.
    CCE_ABORT(-39),


    //! Requested file size is too big. Segment exceeded
    CCE_TOO_BIG(-40),

    //! Integer division by zero.
    CCE_DIVIDE_BY_ZERO(-41),


////////////////////////////////
////////////// EPOCSER /////////////////////////
////////////////////////////////

    //! Invalid power used on a serial device
    CCE_BAD_POWER(-42),

////////////////////////////////
////////////// EFILE  /////////////////////////
////////////////////////////////
    //! Directory is full. Maximum number of entries reached.
    CCE_DIR_FULL(-43)
    ,
    //! A hardware device required to perform the requested operation was not available
    CCE_HARDWARE_NOT_AVAILABLE(-44)
    ,
    //! An operation could not be performed because the file session had been prematurely closed
    CCE_SESSION_CLOSED(-45)
    ,
    CCE_PERMISSION_DENIED(-46)
    ,
    CCE_EXTENSION_NOT_SUPPORTED(-47)
    ,
    //! A break was detected
    CCE_COMMS_BREAK(-48)
    ,
  // Community Cache internal error codes
    CCE_CRC_FAILED(-49),
    /**
     * Codes -50 to -52 continue the community cache internal group that CCE_CRC_FAILED begins at
     * -49.
     */
    CCE_VERSION_MISMATCH(-50),
    CCE_IN_HEADER(-51),
    /**
     * The semicolon ends the constant list, so the codes in use are exactly 0 through -52.
     */
    CCE_BLOOM_FILE_SIZE_MISMATCH(-52);

	
	
	
    /**
     * A linear search over values() that compares each constant's number, so its cost grows with
     * the number of constants; e.g. -33 returns CCE_TIMEDOUT, while 1 or -53 match nothing and
     * throw a WfException that carries the code.
     */
    public static TComCacheErrors FromIntToEnum(int errorCode) throws WfException
    {
        for (TComCacheErrors v : values())
            if( v.FromEnumToInt() == errorCode )
                return v;
        throw new WfException("Illegal TComCacheErrors: " + errorCode );
    }

    public int FromEnumToInt() { return mId; }

    /**
     * Set once by the constructor and never changed; it is the only link between a constant and
     * its integer.
     */
    private int mId;
    /**
     * Enum constructors are implicitly private, so the numbers are fixed to the constants above
     * and cannot be created anywhere else.
     */
    TComCacheErrors(int id) { mId = id; };

}
