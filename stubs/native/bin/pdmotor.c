// Stand-in for the eye module's serial PD motor (the port com.zalsario.device.control.motor.MotorControl
// opens, "/dev/ttyS2" on the headset). It opens a pseudo-terminal in raw mode, links it at the path given
// as argument (or else by the environment variable HU200_MOTOR_PORT) and answers the motor's ASCII
// protocol, lines ending in CR LF, keeping its position:
//   set N  -> ok, then sdone N once the motor stands at N (N from 0 to 1000, else error)
//   zero   -> ok, then zdone 600 once the motor is back at its home position 600
//   get    -> the position
//   ver    -> ver:pdmotor-standin-1.0
// The motor starts at home and moves HU200_MOTOR_SPEED steps a second (default 300). Replies leave at
// least 150 ms apart, so the SDK reads each one alone. Prints "pdmotor: PATH -> PTY" when ready and
// removes the link on SIGINT or SIGTERM.
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define HOME 600
#define MAX_POSITION 1000
#define REPLY_GAP_MS 150

static const char *link_path;
static volatile sig_atomic_t done = 0;

static char queue[64][32];
static int queued = 0;

static long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

static void reply(const char *text) {
    if (queued < 64) {
        snprintf(queue[queued++], sizeof queue[0], "%s\r\n", text);
    }
}

static void on_signal(int sig) {
    done = 1;
}

int main(int argc, char **argv) {
    link_path = argc > 1 ? argv[1] : getenv("HU200_MOTOR_PORT");
    if (link_path == NULL) {
        fprintf(stderr, "usage: pdmotor PATH (or HU200_MOTOR_PORT=PATH pdmotor)\n");
        return 2;
    }
    double speed = getenv("HU200_MOTOR_SPEED") != NULL ? atof(getenv("HU200_MOTOR_SPEED")) : 300;
    if (speed <= 0) {
        speed = 300;
    }
    int master = posix_openpt(O_RDWR | O_NOCTTY);
    if (master < 0 || grantpt(master) != 0 || unlockpt(master) != 0) {
        perror("pdmotor: pseudo-terminal");
        return 1;
    }
    fcntl(master, F_SETFL, O_NONBLOCK);
    const char *pty = ptsname(master);
    // The program keeps the terminal open itself, so it stays raw and readable between the SDK's opens.
    int slave = open(pty, O_RDWR | O_NOCTTY);
    struct termios tio;
    tcgetattr(slave, &tio);
    cfmakeraw(&tio);
    tcsetattr(slave, TCSANOW, &tio);
    struct stat st;
    if (lstat(link_path, &st) == 0 && S_ISLNK(st.st_mode)) {
        unlink(link_path);
    }
    if (symlink(pty, link_path) != 0) {
        fprintf(stderr, "pdmotor: cannot link %s: %s\n", link_path, strerror(errno));
        return 1;
    }
    signal(SIGINT, on_signal);
    signal(SIGTERM, on_signal);
    printf("pdmotor: %s -> %s\n", link_path, pty);
    fflush(stdout);

    double position = HOME;
    int target = HOME, moving = 0, zeroing = 0;
    char line[128];
    size_t length = 0;
    long last = now_ms(), last_reply = 0;
    while (!done) {
        struct pollfd p = {master, POLLIN, 0};
        if (poll(&p, 1, 10) > 0 && (p.revents & POLLIN)) {
            char buf[256];
            ssize_t n = read(master, buf, sizeof buf);
            for (ssize_t i = 0; i < n; i++) {
                if (buf[i] != '\r' && buf[i] != '\n') {
                    if (length < sizeof line - 1) {
                        line[length++] = buf[i];
                    }
                    continue;
                }
                line[length] = 0;
                length = 0;
                int value;
                char extra;
                if (line[0] == 0) {
                    continue;
                } else if (strcmp(line, "get") == 0) {
                    char text[16];
                    snprintf(text, sizeof text, "%d", (int) (position + 0.5));
                    reply(text);
                } else if (strcmp(line, "ver") == 0) {
                    reply("ver:pdmotor-standin-1.0");
                } else if (strcmp(line, "zero") == 0) {
                    reply("ok");
                    target = HOME;
                    moving = 1;
                    zeroing = 1;
                } else if (sscanf(line, "set %d%c", &value, &extra) == 1 && value >= 0 && value <= MAX_POSITION) {
                    reply("ok");
                    target = value;
                    moving = 1;
                    zeroing = 0;
                } else {
                    reply("error");
                }
            }
        }
        long now = now_ms();
        if (moving) {
            double step = speed * (now - last) / 1000.0;
            if (position < target) {
                position = position + step > target ? target : position + step;
            } else {
                position = position - step < target ? target : position - step;
            }
            if (position == target) {
                char text[24];
                snprintf(text, sizeof text, "%s %d", zeroing ? "zdone" : "sdone", target);
                reply(text);
                moving = 0;
            }
        }
        last = now;
        if (queued > 0 && now - last_reply >= REPLY_GAP_MS) {
            // A reply nobody reads is dropped once the terminal's buffer is full.
            if (write(master, queue[0], strlen(queue[0])) < 0 && errno != EAGAIN) {
                perror("pdmotor: write");
            }
            memmove(queue[0], queue[1], sizeof queue[0] * (--queued));
            last_reply = now;
        }
    }
    unlink(link_path);
    close(slave);
    close(master);
    return 0;
}
