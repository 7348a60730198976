// Declares the framework's Bundle to the aidl compiler (it ships no framework .aidl files).
package android.os;

parcelable Bundle;
