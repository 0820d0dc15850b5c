package app.state;

// Marker interface without members
public interface Marker {
}
