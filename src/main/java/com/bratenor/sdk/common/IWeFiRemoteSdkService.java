/*
 * Defines the binder contract between SDK clients and the service. A client wraps the service's
 * IBinder with Stub.asInterface and calls the returned Proxy, which flattens the arguments into a
 * Parcel, sends it under a TRANSACTION_ code and rebuilds a WeFiResults from the reply. On the
 * service side, a Stub subclass gets the Parcel in onTransact, reads the arguments back in the
 * same order, runs its own implementation and writes the result. Every call starts with the
 * caller's IWeFiClientCallback binder and a WeFiSdkClientIdentity, and each nullable Parcelable
 * travels behind a 1 or 0 presence int. Stub and Proxy share DESCRIPTOR and the code numbering, so
 * both sides must change together.
 */
package com.bratenor.sdk.common;

// The service interface that SDK clients bind to (bind action: this interface's class name). Written
// in the same hand-written style as IWeFiClientCallback. Every call is synchronous and answers a
// WeFiResults; the data itself comes back later through the client's IWeFiClientCallback.
public interface IWeFiRemoteSdkService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements IWeFiRemoteSdkService
	{
		/**
		 * Written as the interface token by every Proxy call, checked by enforceInterface and
		 * looked up by queryLocalInterface. If it changes on one side only, every call fails the
		 * token check.
		 */
		private static final String DESCRIPTOR = "com.bratenor.sdk.common.IWeFiRemoteSdkService";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// attachInterface registers this stub under DESCRIPTOR. queryLocalInterface in the
			// same process then returns the object itself, which lets asInterface skip the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.bratenor.sdk.common.IWeFiRemoteSdkService interface,
		 * generating a proxy if needed.
		 */
		public static IWeFiRemoteSdkService asInterface(android.os.IBinder obj)
		{
			// A null binder gives null rather than a Proxy, so callers must check the result
			// before calling through it.
			if ((obj==null)) {
				return null;
			}
			// queryLocalInterface returns the attached object only when the binder lives in this
			// process. The Stub is then used directly and calls skip parceling altogether.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof check keeps an object registered under the same descriptor but of
			// another type from being cast.
			if (((iin!=null)&&(iin instanceof IWeFiRemoteSdkService))) {
				return ((IWeFiRemoteSdkService)iin);
			}
			// Any other binder is remote, so its calls are marshalled by a Proxy. Each asInterface
			// call builds a new one.
			return new IWeFiRemoteSdkService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			// The stub is its own binder; Proxy.asBinder returns the remote binder instead.
			return this;
		}
		/**
		 * Reads each call's arguments in the order its Proxy method writes them, runs it, and
		 * writes "no exception" followed by the result (presence int, then the WeFiResults).
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			// Each case mirrors one Proxy method. Any change in the order or type of reads must be
			// made on both sides, or every later field is read from the wrong bytes.
			switch (code)
			{
			// Standard code asking a binder for its interface name. It is answered before any
			// token check and carries no arguments.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Reads five values, in the order Proxy.wefiInit writes them: callback binder, client
			// identity, key string, client version and third-party version.
			case TRANSACTION_wefiInit:
			{
				// enforceInterface consumes the token written by writeInterfaceToken and throws
				// SecurityException when it is not DESCRIPTOR, so arguments are read only for
				// callers of this interface. Every case below starts the same way.
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				// The callback crosses as a raw binder and is rebuilt through
				// IWeFiClientCallback.Stub.asInterface. The Proxy writes a null binder when its
				// caller passed no callback.
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				// A presence int of 0 means the Proxy wrote nothing else for this argument, so
				// CREATOR is skipped. For example, a null clntId costs just that 0, and the next
				// read is already the key string.
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				String _arg2;
				// readString gives null when the Proxy wrote a null key.
				_arg2 = data.readString();
				com.bratenor.sdk.common.WeFiSdkClientVersion _arg3;
				if ((0!=data.readInt())) {
					_arg3 = com.bratenor.sdk.common.WeFiSdkClientVersion.CREATOR.createFromParcel(data);
				}
				else {
					_arg3 = null;
				}
				com.bratenor.sdk.common.WeFiSdk3rdPartyVersion _arg4;
				if ((0!=data.readInt())) {
					_arg4 = com.bratenor.sdk.common.WeFiSdk3rdPartyVersion.CREATOR.createFromParcel(data);
				}
				else {
					_arg4 = null;
				}
				// Runs the service's own implementation with the rebuilt arguments. If it throws,
				// onTransact is left before anything is written to reply.
				com.bratenor.sdk.common.WeFiResults _result = this.wefiInit(_arg0, _arg1, _arg2, _arg3, _arg4);
				// The exception header goes first because the Proxy calls readException before it
				// reads the presence int.
				reply.writeNoException();
				// A null result is sent as a single 0, which the Proxy turns back into null.
				if ((_result!=null)) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
					// written as a return value.
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				// Returning true reports the code to Binder as handled.
				return true;
			}
			// Reads only the callback binder and the client identity, the prefix every call here
			// shares. The cases that take no further argument use this same two-field layout.
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.unregisterCallback(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Adds one boolean, forceWiFiOn, after the shared prefix.
			case TRANSACTION_getInternetOverWiFi:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				boolean _arg2;
				// Booleans travel as ints. The Proxy writes 1 or 0, and here any non-zero value
				// reads as true.
				_arg2 = (0!=data.readInt());
				com.bratenor.sdk.common.WeFiResults _result = this.getInternetOverWiFi(_arg0, _arg1, _arg2);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Same layout as getInternetOverWiFi, with leaveWiFiOn as the boolean.
			case TRANSACTION_releaseInternetOverWiFi:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				boolean _arg2;
				// Decoded the same way: any non-zero int is true.
				_arg2 = (0!=data.readInt());
				com.bratenor.sdk.common.WeFiResults _result = this.releaseInternetOverWiFi(_arg0, _arg1, _arg2);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Carries only the shared prefix, the callback binder and the identity.
			case TRANSACTION_openWeFiGUI:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.openWeFiGUI(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Same two-field layout as openWeFiGUI; only the method it runs differs.
			case TRANSACTION_getWeFiBasicState:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.getWeFiBasicState(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Callback and identity only; any change in the Wi-Fi state is left to the service
			// implementation.
			case TRANSACTION_turnWiFiOn:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.turnWiFiOn(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Same layout as turnWiFiOn, routed to turnWiFiOff.
			case TRANSACTION_turnWiFiOff:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.turnWiFiOff(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Callback and identity only, like the other switch-style calls.
			case TRANSACTION_turnAutoModeOn:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.turnAutoModeOn(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Same layout as turnAutoModeOn, routed to turnAutoModeOff.
			case TRANSACTION_turnAutoModeOff:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.turnAutoModeOff(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Adds a WeFiAPInfo after the prefix, under its own presence int.
			case TRANSACTION_connect:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				// A 0 here hands the service a null apInfo; nothing else is read for it.
				com.bratenor.sdk.common.WeFiAPInfo _arg2;
				if ((0!=data.readInt())) {
					_arg2 = com.bratenor.sdk.common.WeFiAPInfo.CREATOR.createFromParcel(data);
				}
				else {
					_arg2 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.connect(_arg0, _arg1, _arg2);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Uses connect's layout, plus a password string read last, after the WeFiAPInfo.
			case TRANSACTION_connectWithPassword:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiAPInfo _arg2;
				if ((0!=data.readInt())) {
					_arg2 = com.bratenor.sdk.common.WeFiAPInfo.CREATOR.createFromParcel(data);
				}
				else {
					_arg2 = null;
				}
				String _arg3;
				// Read after apInfo, in the order the Proxy writes it. A null password stays null.
				_arg3 = data.readString();
				com.bratenor.sdk.common.WeFiResults _result = this.connectWithPassword(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Callback and identity only.
			case TRANSACTION_scanRefresh:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.scanRefresh(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Adds two doubles after the prefix: latitude, then longitude.
			case TRANSACTION_findWiFiByLocation:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				double _arg2;
				// Latitude is read first. Both values are plain doubles with no tag, so swapping
				// these two reads would silently swap the coordinates.
				_arg2 = data.readDouble();
				double _arg3;
				_arg3 = data.readDouble();
				com.bratenor.sdk.common.WeFiResults _result = this.findWiFiByLocation(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Adds one string, the address, which may arrive as null.
			case TRANSACTION_findWiFiByAddress:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				String _arg2;
				_arg2 = data.readString();
				com.bratenor.sdk.common.WeFiResults _result = this.findWiFiByAddress(_arg0, _arg1, _arg2);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Callback and identity only; no position is passed in this call.
			case TRANSACTION_findWiFiByCurrentLocation:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.findWiFiByCurrentLocation(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Callback and identity only; the reply carries the usual WeFiResults.
			case TRANSACTION_weFiSdkServiceVersion:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.weFiSdkServiceVersion(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			// Callback and identity only. This is the highest code the switch handles.
			case TRANSACTION_getWeFiExtendedState:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.IWeFiClientCallback _arg0;
				_arg0 = com.bratenor.sdk.common.IWeFiClientCallback.Stub.asInterface(data.readStrongBinder());
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiResults _result = this.getWeFiExtendedState(_arg0, _arg1);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Unknown codes go to Binder's default handling, which answers a few system codes and
			// returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Client side of a service in another process. Each method writes the token and its
		 * arguments into a pooled Parcel, sends it, then rebuilds the WeFiResults from the reply.
		 */
		private static class Proxy implements IWeFiRemoteSdkService
		{
			/**
			 * The remote binder that every transact goes through. It is set once, in the
			 * constructor.
			 */
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			/**
			 * Returns the remote binder, so handing this object onward hands on the real service.
			 */
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			/**
			 * Not part of the interface. It gives the same name that every call writes as its
			 * token.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			/**
			 * After the token, writes the callback binder, clntId, key, clntVer and otherVer, each
			 * Parcelable behind a 1 or 0. The Stub's wefiInit case reads them back in this exact
			 * order.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults wefiInit(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, String key, com.bratenor.sdk.common.WeFiSdkClientVersion clntVer, com.bratenor.sdk.common.WeFiSdk3rdPartyVersion otherVer) throws android.os.RemoteException
			{
				// Both parcels come from a pool and go back to it in the finally block, also when
				// transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback goes out as a null binder instead of failing on asBinder.
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					// Writes presence int 1 followed by the object, or 0 alone for null.
					// writeToParcel gets flags 0, since this is an argument and not a return
					// value.
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					_data.writeString(key);
					if ((clntVer!=null)) {
						_data.writeInt(1);
						clntVer.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((otherVer!=null)) {
						_data.writeInt(1);
						otherVer.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Flags 0 make this a two-way call: the thread waits until the service's
					// onTransact returns. A dead remote ends in a RemoteException here.
					mRemote.transact(Stub.TRANSACTION_wefiInit, _data, _reply, 0);
					// Rethrows here any exception the service wrote into the reply. After
					// writeNoException, it just consumes the header.
					_reply.readException();
					// 0 means the service returned null; otherwise CREATOR rebuilds the
					// WeFiResults that follows.
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					// Recycled on every path, so neither parcel may be touched after this point.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Sends only the shared prefix, the callback binder and clntId, under
			 * TRANSACTION_unregisterCallback.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults unregisterCallback(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Appends forceWiFiOn after clntId, matching the Stub's read order.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults getInternetOverWiFi(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, boolean forceWiFiOn) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// A boolean has no parcel form here, so it goes as int 1 or 0.
					_data.writeInt(((forceWiFiOn)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_getInternetOverWiFi, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Same as getInternetOverWiFi, with leaveWiFiOn as the trailing boolean.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults releaseInternetOverWiFi(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, boolean leaveWiFiOn) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Encoded as 1 or 0, like forceWiFiOn.
					_data.writeInt(((leaveWiFiOn)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_releaseInternetOverWiFi, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only; the code sent is TRANSACTION_openWeFiGUI.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults openWeFiGUI(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_openWeFiGUI, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only. It differs from openWeFiGUI just in the code it sends.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults getWeFiBasicState(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_getWeFiBasicState, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only, under TRANSACTION_turnWiFiOn.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults turnWiFiOn(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_turnWiFiOn, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only, under TRANSACTION_turnWiFiOff.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults turnWiFiOff(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_turnWiFiOff, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only, under TRANSACTION_turnAutoModeOn.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults turnAutoModeOn(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_turnAutoModeOn, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only, under TRANSACTION_turnAutoModeOff.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults turnAutoModeOff(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_turnAutoModeOff, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Appends apInfo with its own presence int. A null apInfo is sent as 0 and arrives as
			 * null.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults connect(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiAPInfo apInfo) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// The same 1-then-object or 0-alone rule that clntId follows.
					if ((apInfo!=null)) {
						_data.writeInt(1);
						apInfo.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Writes apInfo and then pswd last. The Stub reads the password only after rebuilding
			 * the WeFiAPInfo.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults connectWithPassword(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiAPInfo apInfo, String pswd) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((apInfo!=null)) {
						_data.writeInt(1);
						apInfo.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// The password goes into the parcel as a plain string; null is sent as null.
					_data.writeString(pswd);
					mRemote.transact(Stub.TRANSACTION_connectWithPassword, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only, under TRANSACTION_scanRefresh.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults scanRefresh(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_scanRefresh, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Writes latitude and then longitude as raw doubles. Neither side checks their range.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults findWiFiByLocation(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, double latitude, double longitude) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// The order here must match the Stub, which reads latitude first.
					_data.writeDouble(latitude);
					_data.writeDouble(longitude);
					mRemote.transact(Stub.TRANSACTION_findWiFiByLocation, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Appends the address string, which may be null, after clntId.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults findWiFiByAddress(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, String address) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// A single string with no presence int; writeString itself carries null.
					_data.writeString(address);
					mRemote.transact(Stub.TRANSACTION_findWiFiByAddress, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only; unlike findWiFiByLocation, it carries no coordinates.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults findWiFiByCurrentLocation(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_findWiFiByCurrentLocation, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only, under TRANSACTION_weFiSdkServiceVersion.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults weFiSdkServiceVersion(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_weFiSdkServiceVersion, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Prefix only, under the highest code, TRANSACTION_getWeFiExtendedState.
			 */
			@Override public com.bratenor.sdk.common.WeFiResults getWeFiExtendedState(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				com.bratenor.sdk.common.WeFiResults _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_getWeFiExtendedState, _data, _reply, 0);
					_reply.readException();
					if ((0!=_reply.readInt())) {
						_result = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(_reply);
					}
					else {
						_result = null;
					}
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * Codes follow the order of WeFiRequests (INIT to GET_WEFI_EXTENDED_STATE). Both sides must
		 * use the same numbering; new methods belong after the last entry.
		 */
		static final int TRANSACTION_wefiInit = (android.os.IBinder.FIRST_CALL_TRANSACTION+0);
		/**
		 * Offsets run without gaps from 0 to 17. Giving an offset to a different method would send
		 * calls from an older peer to the wrong case.
		 */
		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION+1);
		static final int TRANSACTION_getInternetOverWiFi = (android.os.IBinder.FIRST_CALL_TRANSACTION+2);
		static final int TRANSACTION_releaseInternetOverWiFi = (android.os.IBinder.FIRST_CALL_TRANSACTION+3);
		static final int TRANSACTION_openWeFiGUI = (android.os.IBinder.FIRST_CALL_TRANSACTION+4);
		static final int TRANSACTION_getWeFiBasicState = (android.os.IBinder.FIRST_CALL_TRANSACTION+5);
		static final int TRANSACTION_turnWiFiOn = (android.os.IBinder.FIRST_CALL_TRANSACTION+6);
		static final int TRANSACTION_turnWiFiOff = (android.os.IBinder.FIRST_CALL_TRANSACTION+7);
		static final int TRANSACTION_turnAutoModeOn = (android.os.IBinder.FIRST_CALL_TRANSACTION+8);
		static final int TRANSACTION_turnAutoModeOff = (android.os.IBinder.FIRST_CALL_TRANSACTION+9);
		static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION+10);
		static final int TRANSACTION_connectWithPassword = (android.os.IBinder.FIRST_CALL_TRANSACTION+11);
		static final int TRANSACTION_scanRefresh = (android.os.IBinder.FIRST_CALL_TRANSACTION+12);
		static final int TRANSACTION_findWiFiByLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION+13);
		static final int TRANSACTION_findWiFiByAddress = (android.os.IBinder.FIRST_CALL_TRANSACTION+14);
		static final int TRANSACTION_findWiFiByCurrentLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION+15);
		static final int TRANSACTION_weFiSdkServiceVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION+16);
		/**
		 * FIRST_CALL_TRANSACTION+17 is the highest code in use. onTransact hands anything it does
		 * not list to Binder.
		 */
		static final int TRANSACTION_getWeFiExtendedState = (android.os.IBinder.FIRST_CALL_TRANSACTION+17);
	}
	/**
	 * Service-side initialization entry. Every argument may arrive as null, because the wire
	 * format carries null for each of them.
	 */
	public com.bratenor.sdk.common.WeFiResults wefiInit(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, String key, com.bratenor.sdk.common.WeFiSdkClientVersion clntVer, com.bratenor.sdk.common.WeFiSdk3rdPartyVersion otherVer) throws android.os.RemoteException;
	/**
	 * Receives only the callback and clntId, the shared prefix.
	 */
	public com.bratenor.sdk.common.WeFiResults unregisterCallback(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * forceWiFiOn crosses as an int; any non-zero value arrives as true.
	 */
	public com.bratenor.sdk.common.WeFiResults getInternetOverWiFi(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, boolean forceWiFiOn) throws android.os.RemoteException;
	/**
	 * leaveWiFiOn crosses as an int, decoded the same way as forceWiFiOn.
	 */
	public com.bratenor.sdk.common.WeFiResults releaseInternetOverWiFi(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, boolean leaveWiFiOn) throws android.os.RemoteException;
	/**
	 * Callback and identity only. From a client, it throws RemoteException when the transaction
	 * fails.
	 */
	public com.bratenor.sdk.common.WeFiResults openWeFiGUI(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * Callback and identity only; any state data comes through the callback, not this result.
	 */
	public com.bratenor.sdk.common.WeFiResults getWeFiBasicState(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * Callback and identity only.
	 */
	public com.bratenor.sdk.common.WeFiResults turnWiFiOn(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * Callback and identity only, with the same layout as turnWiFiOn.
	 */
	public com.bratenor.sdk.common.WeFiResults turnWiFiOff(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * Callback and identity only.
	 */
	public com.bratenor.sdk.common.WeFiResults turnAutoModeOn(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * Callback and identity only, with the same layout as turnAutoModeOn.
	 */
	public com.bratenor.sdk.common.WeFiResults turnAutoModeOff(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * apInfo may be null, since it travels behind a presence int.
	 */
	public com.bratenor.sdk.common.WeFiResults connect(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiAPInfo apInfo) throws android.os.RemoteException;
	/**
	 * apInfo may be null, and pswd may be null as well; pswd is read last.
	 */
	public com.bratenor.sdk.common.WeFiResults connectWithPassword(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiAPInfo apInfo, String pswd) throws android.os.RemoteException;
	/**
	 * Callback and identity only.
	 */
	public com.bratenor.sdk.common.WeFiResults scanRefresh(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * latitude and longitude are raw doubles, passed on unchecked.
	 */
	public com.bratenor.sdk.common.WeFiResults findWiFiByLocation(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, double latitude, double longitude) throws android.os.RemoteException;
	/**
	 * address may be null.
	 */
	public com.bratenor.sdk.common.WeFiResults findWiFiByAddress(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, String address) throws android.os.RemoteException;
	/**
	 * Callback and identity only.
	 */
	public com.bratenor.sdk.common.WeFiResults findWiFiByCurrentLocation(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * Callback and identity only.
	 */
	public com.bratenor.sdk.common.WeFiResults weFiSdkServiceVersion(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
	/**
	 * Callback and identity only; this is the last declared call.
	 */
	public com.bratenor.sdk.common.WeFiResults getWeFiExtendedState(com.bratenor.sdk.common.IWeFiClientCallback callback, com.bratenor.sdk.common.WeFiSdkClientIdentity clntId) throws android.os.RemoteException;
}
