/*
 * Stand-in for the device's serial driver library lib_serial_port.so, which the vending board
 * ships and no registry serves. It backs the native members of rentalor.serialport.SerialPort:
 * open() opens the device read-write in raw mode at the given baud rate and hands back a
 * java.io.FileDescriptor; close() closes the descriptor that the object holds; getTAG() names it.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baud) {
    switch (baud) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    default: return B0;
    }
}

JNIEXPORT jobject JNICALL Java_rentalor_serialport_SerialPort_open(JNIEnv *env, jclass cls, jstring path, jint baud,
                                                                  jint flags) {
    speed_t speed = to_speed(baud);
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0 || speed == B0) {
        if (fd >= 0) close(fd);
        return NULL;
    }
    struct termios cfg;
    if (tcgetattr(fd, &cfg) == 0) {
        cfmakeraw(&cfg);
        cfsetispeed(&cfg, speed);
        cfsetospeed(&cfg, speed);
        tcsetattr(fd, TCSANOW, &cfg);
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject descriptor = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, descriptor, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
    return descriptor;
}

JNIEXPORT void JNICALL Java_rentalor_serialport_SerialPort_close(JNIEnv *env, jobject self) {
    jclass portClass = (*env)->GetObjectClass(env, self);
    jobject descriptor = (*env)->GetObjectField(env, self,
            (*env)->GetFieldID(env, portClass, "fileDescriptor", "Ljava/io/FileDescriptor;"));
    if (descriptor == NULL) return;
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    close((*env)->GetIntField(env, descriptor, (*env)->GetFieldID(env, fdClass, "fd", "I")));
}

JNIEXPORT jstring JNICALL Java_rentalor_serialport_SerialPort_getTAG(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "serial_port");
}
