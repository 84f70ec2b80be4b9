# Stand-in for the robot's volume script speakerctl.sh: records "<platform> <level>" in standin/volume.
mkdir -p standin
echo "$1 $2" > standin/volume
