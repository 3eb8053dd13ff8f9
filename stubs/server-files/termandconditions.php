<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Terms and Conditions</title></head>
<body>
<h1>Terms and Conditions</h1>
<p>This is a local stand-in page for the Passport Photo Maker terms and conditions.</p>
<p>Subscriptions renew automatically until cancelled in the store account settings.</p>
</body>
</html>
