<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Privacy Policy</title></head>
<body>
<h1>Privacy Policy</h1>
<p>This is a local stand-in page for the Passport Photo Maker privacy policy.</p>
<p>Photos you edit stay on your device. The app does not upload your photos.</p>
</body>
</html>
